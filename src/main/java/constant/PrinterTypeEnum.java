package constant;

/**
 * The printer models; the type is saved as printerType in config.properties, the caption is
 * listed in the print config screen.
 */
public enum PrinterTypeEnum
{
	type58("58", "58mm打印机"),
	typeHuaxin80("huaxin80", "华信80mm打印机"),
	typeShangmi80("shangmi80", "商米80mm打印机");

	private final String type;
	private final String caption;

	private PrinterTypeEnum(String type, String caption)
	{
		this.type = type;
		this.caption = caption;
	}

	public String getType()
	{
		return type;
	}

	public String getCaption()
	{
		return caption;
	}
}
