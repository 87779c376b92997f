/*
 * Describes an EPUB parse job: a strictness mode chosen at creation, and a listener told when
 * parsing starts, succeeds, completes or fails.
 */
package com.mitabex.epub;

import com.mitabex.epub.model.EpubBook;

public interface EpubParser
{
    public static enum ParseMode
    {
        STRICT,
        NORMAL
    }
    
    interface ParserListener
    {
    	public void onParseStarted(EpubParser task);
    	public void onParseSucceeded(EpubParser task, EpubBook res);
		public void onParseCompleted(EpubParser task, EpubBook res);
    	public void onParseFailed(EpubParser task, EpubException ex);
    }    
    
	public void setListener(ParserListener listener);
}
