/*
 * Runnable that tells the controller's listener, if one is set when it runs, that the view closed.
 */
package com.mitabex.epub;

class StateNotifier implements Runnable
{
    final EpubController view;
    StateNotifier(EpubController view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        if(view.listener != null)
        {
            view.listener.onClosed(view);
        }
    }
}
