package domain;

/**
 * A call of the numbers from startNum to endNum at once.
 */
public class BatchCallTask extends CallTask
{
    private String startNum;
    private String endNum;

    public String getStartNum()
    {
        return startNum;
    }

    public void setStartNum(String startNum)
    {
        this.startNum = startNum;
    }

    public String getEndNum()
    {
        return endNum;
    }

    public void setEndNum(String endNum)
    {
        this.endNum = endNum;
    }
}
