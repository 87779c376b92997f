/*
 * Defines the library's checked exception, its subclasses for particular causes and one unchecked
 * wrapper. Callers can catch EpubException for any checked failure or a subclass for one cause;
 * the factory methods declare the provider, parse and setting subclasses.
 */
package com.mitabex.epub;

public class EpubException extends Exception
{
    private static final long serialVersionUID = 1L;
    public EpubException()
    {
        super();
    }
    public EpubException(String message)
    {
        super(message);
    }
    public EpubException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    /**
     * Lets a checked cause travel out of code whose signature cannot throw EpubException; because
     * it extends RuntimeException rather than EpubException, a catch of EpubException does not see
     * it.
     */
    public static class EpubRuntimeException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        public EpubRuntimeException()
        {
            super();
        }
        public EpubRuntimeException(Throwable throwable)
        {
            super(throwable);
        }
    }
    
    /**
     * Has only the implicit no-argument constructor, so it carries no message or cause and the
     * type alone tells the reason; the permission and database subclasses are the same.
     */
    public static class EpubInvalidFileException extends EpubException
    {
        private static final long serialVersionUID = 1L;
    }
    public static class EpubNoPermissionException extends EpubException
    {
        private static final long serialVersionUID = 1L;
    }    
    public static class EpubParseException extends EpubException
    {
        private static final long serialVersionUID = 1L;
        public EpubParseException()
        {
            super();
        }
        public EpubParseException(String message)
        {
            super(message);
        }
        public EpubParseException(String message, Throwable throwable)
        {
            super(message, throwable);
        }
    }
    public static class EpubProviderException extends EpubException
    {
        private static final long serialVersionUID = 1L;
        public EpubProviderException()
        {
            super();
        }
        public EpubProviderException(String message)
        {
            super(message);
        }
    }
    public static class EpubSettingException extends EpubException
    {
        private static final long serialVersionUID = 1L;
        public EpubSettingException()
        {
            super();
        }
        public EpubSettingException(String message)
        {
            super(message);
        }
    }    
    public static class EpubDBException extends EpubException
    {
        private static final long serialVersionUID = 1L;
    }
}
