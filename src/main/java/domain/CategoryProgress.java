/*
 * Live progress of one category: the number currently being called and the latest waiting count,
 * both starting at 0.
 */
package domain;

public class CategoryProgress
{

    private int curNum = 0; //当前叫号
    /**
     * This must be set before the object is handed to HallInfo.setCategoryProgressList, which
     * reads its category code.
     */
    private CategoryConfig categoryConfig;

    private int latestWaitNum = 0; //最后等待人数

    public CategoryConfig getCategoryConfig()
    {
        return categoryConfig;
    }

    public void setCategoryConfig(CategoryConfig categoryConfig)
    {
        this.categoryConfig = categoryConfig;
    }

    public int getCurNum()
    {
        return curNum;
    }

    public void setCurNum(int curNum)
    {
        this.curNum = curNum;
    }

    public int getLatestWaitNum()
    {
        return latestWaitNum;
    }

    public void setLatestWaitNum(int latestWaitNum)
    {
        this.latestWaitNum = latestWaitNum;
    }
}
