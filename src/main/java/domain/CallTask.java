/*
 * Plain holder for one call to announce: ticket number, category prefix, category code and window
 * name. No field has a default or a check, so each getter returns null until its setter has been
 * called. Values are stored exactly as given.
 */
package domain;

public class CallTask
{
    private String queueNum;
    private String catePrefix;
    private String categoryCode;
    private String windowName;

    public String getQueueNum()
    {
        return queueNum;
    }

    public void setQueueNum(String queueNum)
    {
        this.queueNum = queueNum;
    }

    public String getCatePrefix()
    {
        return catePrefix;
    }

    public void setCatePrefix(String catePrefix)
    {
        this.catePrefix = catePrefix;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public String getWindowName()
    {
        return windowName;
    }

    public void setWindowName(String windowName)
    {
        this.windowName = windowName;
    }
}
