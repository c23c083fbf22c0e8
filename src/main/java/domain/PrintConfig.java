/*
 * Printer settings: Bluetooth address, the time a connect was handled, the printer type, and extra
 * lines printed above and below each ticket. The extra-line counts start at 0. The KEY_ constants
 * spell out the names of three fields as strings. All setters store values as given, with no
 * checks.
 */
package domain;

import java.util.Date;

public class PrintConfig
{
    private String btAddress;
    /**
     * Stays null until setHandleConnectTime is called.
     */
    private Date handleConnectTime;
    private int moreButtomPrintLines = 0;
    private int moreTopPrintLines = 0;
    private String printerType;
    public static final String KEY_MORE_BUTTOM_PRINT_LINES = "moreButtomPrintLines";
    public static final String KEY_MORE_TOP_PRINT_LINES = "moreTopPrintLines";

    public static final String KEY_PRINTER_TYPE = "printerType";

    public int getMoreButtomPrintLines()
    {
        return moreButtomPrintLines;
    }

    public void setMoreButtomPrintLines(int moreButtomPrintLines)
    {
        this.moreButtomPrintLines = moreButtomPrintLines;
    }

    public int getMoreTopPrintLines()
    {
        return moreTopPrintLines;
    }

    public void setMoreTopPrintLines(int moreTopPrintLines)
    {
        this.moreTopPrintLines = moreTopPrintLines;
    }

    public String getBtAddress()
    {
        return btAddress;
    }

    public void setBtAddress(String btAddress)
    {
        this.btAddress = btAddress;
    }

    public Date getHandleConnectTime()
    {
        return handleConnectTime;
    }

    public void setHandleConnectTime(Date handleConnectTime)
    {
        this.handleConnectTime = handleConnectTime;
    }

    public String getPrinterType()
    {
        return this.printerType;
    }

    public void setPrinterType(String printerType)
    {
        this.printerType = printerType;
    }
}
