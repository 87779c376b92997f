/*
 * Loads SMIL data in the background, for an added item with true and for a removed item with
 * false, then recomputes the media overlay offset.
 */
package com.mitabex.epub;

class SaveStateTask extends AsyncTaskCompat<Void, Void, Void>
{
    final String addedId;
    final String removedId;
    final EpubController view;
    SaveStateTask(EpubController view, String addedId, String removedId)
    {
        this.view = view;
        this.addedId = addedId;
        this.removedId = removedId;
    }
    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            if (addedId != null)
            {
                view.mediaOverlayState.loadSmil(addedId, true);
            }
        }
        catch (Exception ex)
        {
            
        }
        // Separate try blocks let the removed id load even if the added one failed; a null id
        // skips its step.
        try
        {
            if (removedId != null)
            {
                view.mediaOverlayState.loadSmil(removedId, false);
            }
        }
        catch (Exception ex)
        {
            
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        view.setupMediaOverlayOffset();
    }
}
