/*
 * Ticket issued to one customer: its number, its category and how many people wait ahead of it.
 */
package domain;

import java.io.Serializable;

/**
 * 排队信息
 */
public class QueueInfo implements Serializable{
    private String queueNum; //自己的排队号
    private CategoryConfig categoryConfig; //所属的品类
    private int remainCount; //前面还有多少等待用户

    /**
     * A fixed id keeps existing serialized forms readable while the class stays compatible.
     */
    private static final long serialVersionUID = -5174875787185229471L;

    public String getQueueNum()
    {
        return queueNum;
    }

    public void setQueueNum(String queueNum)
    {
        this.queueNum = queueNum;
    }

    public int getRemainCount()
    {
        return remainCount;
    }

    public void setRemainCount(int remainCount)
    {
        this.remainCount = remainCount;
    }

    public CategoryConfig getCategoryConfig()
    {
        return categoryConfig;
    }

    public void setCategoryConfig(CategoryConfig categoryConfig)
    {
        this.categoryConfig = categoryConfig;
    }
}
