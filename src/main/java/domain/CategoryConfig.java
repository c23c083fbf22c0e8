/*
 * Holds one queue category: numeric id, code, ticket-number prefix, display name and the number of
 * QR codes to generate in advance. Each field has a plain getter and setter. PrintMainActivity
 * fills only the prefix and name for its sample ticket, so the other fields stay at their defaults
 * there.
 */
package domain;

/**
 * One queue category of the config, as QueueProcessor.queryConfig fills it.
 */
public class CategoryConfig
{
    /**
     * Stays 0 until set, like qrcodeCount, because int fields start at zero.
     */
    private int categoryId;
    /**
     * Null until set, like prefix and categoryName.
     */
    private String categoryCode;
    private String prefix; //票号前缀
    private String categoryName;
    private int qrcodeCount; //预先生成的二维码数量

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getCategoryCode()
    {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    public int getQrcodeCount()
    {
        return qrcodeCount;
    }

    public void setQrcodeCount(int qrcodeCount)
    {
        this.qrcodeCount = qrcodeCount;
    }
}
