package domain;

import java.util.List;

/**
 * One print job: the queue ticket it belongs to, the rows to print, and a type that is normal,
 * sample or reprint.
 */
public class PrintTask
{
	private QueueInfo queueInfo;
	/**
	 * These constants are instance fields, not static, so reading them needs a PrintTask object.
	 */
	public final int TYPE_NORMAL = 0;
	public final int TYPE_SAMPLE = 1;
	public final int TYPE_REPRINT = 2;
	private List<String> printRows;//要打印的行

	/**
	 * Only one type is held at a time, so sample and reprint exclude each other.
	 */
	private int type = TYPE_NORMAL;

	public QueueInfo getQueueInfo()
	{
		return queueInfo;
	}

	public void setQueueInfo(QueueInfo queueInfo)
	{
		this.queueInfo = queueInfo;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isNormalType()
	{
		return type == TYPE_NORMAL;
	}

	public boolean isSampleType()
	{
		return TYPE_SAMPLE == type;
	}

	public void setSampleType(boolean value)
	{
		// Passing false always resets to normal, even after setReprintType(true). For example,
		// reprint followed by setSampleType(false) gives TYPE_NORMAL.
		if (value) type = TYPE_SAMPLE;
		else type = TYPE_NORMAL;
	}

	public void setReprintType(boolean value){
		if (value) type = TYPE_REPRINT;
		else type = TYPE_NORMAL;
	}

	public List<String> getPrintRows() {
		return printRows;
	}

	public void setPrintRows(List<String> printRows) {
		this.printRows = printRows;
	}
}
