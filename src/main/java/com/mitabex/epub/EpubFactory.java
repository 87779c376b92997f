/*
 * Builds the library's provider, parser and view from their concrete classes and keeps one shared
 * library database. getInstance creates and opens that database on the first call and returns the
 * same object afterwards; release releases it and clears the reference, so the next getInstance
 * builds and opens a fresh one.
 */
package com.mitabex.epub;

import android.content.Context;

public class EpubFactory
{
    private static EpubLibraryDatabase instance;

    public static EpubProvider createProvider(Context context, EpubResourceProvider resProvider, ReaderCallbacks callbacks, EpubSettings settings) throws EpubException.EpubProviderException
    {
        return new EpubContentServer(context, resProvider, callbacks, settings);
    }
    public static EpubParser createParser(Context context, String bookId, String cacheDir, EpubProvider epubProvider, EpubParser.ParseMode mode) throws EpubException.EpubProviderException
    {
        return new EpubParserTask(context, bookId, cacheDir, epubProvider, mode);
    }
    
    public static EpubView createView(Context context, String baseUrl, EpubProvider resProvider, EpubSettings settings) throws EpubException.EpubParseException, EpubException.EpubProviderException, EpubException.EpubSettingException
    {
        return new EpubController(context, baseUrl, resProvider, settings);
    }
    
    /**
     * Context and listener are used only when no instance exists; later calls get the existing
     * database, still tied to the listener given first.
     */
    public static ReaderCallbacks getInstance(Context context, ReaderCallbacks.Listener listener)
    {
        if (instance == null)
        {
            instance = new EpubLibraryDatabase(context, listener);
            instance.open();
        }        
        return instance;
    }
    
    public static void release()
    {
        if (instance != null)
        {
            instance.release();
        }
        instance = null;
    }
}
