package com.lanrador.selfqueue;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int button_1_background=0x7f020000;
        public static final int button_1_focused=0x7f020001;
        public static final int button_1_normal=0x7f020002;
        public static final int button_1_selected=0x7f020003;
        public static final int ic_launcher=0x7f020004;
    }
    public static final class id {
        public static final int TextView01=0x7f080029;
        public static final int account_name=0x7f080022;
        public static final int action_settings=0x7f080034;
        public static final int btBottomPrintLines=0x7f080008;
        public static final int btConnectPrinterPaired=0x7f08002f;
        public static final int btConnectPrinterSearched=0x7f080030;
        public static final int btListItemPrinterIcon=0x7f08001e;
        public static final int btPrintFuc=0x7f080017;
        public static final int btPrinterType=0x7f080007;
        public static final int btSoundFunc=0x7f080018;
        public static final int btTopPrintLines=0x7f080009;
        public static final int btnBusiConfig=0x7f080016;
        public static final int btnDownloadSound=0x7f080002;
        public static final int btnPrintConfig=0x7f080012;
        public static final int btnQrcodeClear=0x7f08000c;
        public static final int btnQrcodeConfig=0x7f080001;
        public static final int btnQrcodeGenerate=0x7f08000b;
        public static final int btnSysConfig=0x7f080014;
        public static final int buttonSearch=0x7f08000e;
        public static final int button_exit=0x7f080028;
        public static final int button_login=0x7f080026;
        public static final int button_setting=0x7f080027;
        public static final int category=0x7f08002d;
        public static final int dengdai=0x7f08001c;
        public static final int editText_name=0x7f080023;
        public static final int editText_passwd=0x7f080025;
        public static final int edtQrcodeMsg=0x7f08000a;
        public static final int item1=0x7f080035;
        public static final int linearlayoutdevices=0x7f080010;
        public static final int listViewSettingConnect=0x7f080004;
        public static final int lundaoren=0x7f08001b;
        public static final int passwd=0x7f080024;
        public static final int prefix=0x7f08002a;
        public static final int printConfig=0x7f080033;
        public static final int printTest=0x7f080032;
        public static final int progressBarSearchStatus=0x7f08000d;
        public static final int relativeLayout01=0x7f080005;
        public static final int relativeLayout1=0x7f08002e;
        public static final int relativeLayout2=0x7f080031;
        public static final int relativeLayout4=0x7f080003;
        public static final int relativeLayoutPrintConfig=0x7f080011;
        public static final int relativeLayoutSysConfig=0x7f080013;
        public static final int relativeLayoutconfig2=0x7f080000;
        public static final int relativeLayoutconfigBusiConfig=0x7f080015;
        public static final int renshu=0x7f08001d;
        public static final int rl=0x7f080019;
        public static final int scrollView01=0x7f080006;
        public static final int scrollView1=0x7f08000f;
        public static final int serial=0x7f08002b;
        public static final int textView1=0x7f080021;
        public static final int tvListItemPrinterMac=0x7f08001f;
        public static final int tvListItemPrinterName=0x7f080020;
        public static final int wattingcount=0x7f08002c;
        public static final int zimu=0x7f08001a;
    }
    public static final class layout {
        public static final int activity_config=0x7f030000;
        public static final int activity_connectbtpaired=0x7f030001;
        public static final int activity_printconfig=0x7f030002;
        public static final int activity_qrcode=0x7f030003;
        public static final int activity_searchbt=0x7f030004;
        public static final int activity_setting=0x7f030005;
        public static final int activity_sysconfig=0x7f030006;
        public static final int infoitem=0x7f030007;
        public static final int list_item_printernameandmac=0x7f030008;
        public static final int loginui=0x7f030009;
        public static final int menuline=0x7f03000a;
        public static final int myprinter_main=0x7f03000b;
        public static final int queueui=0x7f03000c;
        public static final int start_private=0x7f03000d;
    }
    public static final class menu {
        public static final int config=0x7f070000;
        public static final int main_menu=0x7f070001;
        public static final int qrcode=0x7f070002;
    }
    public static final class string {
        public static final int account_name=0x7f050001;
        public static final int action_settings=0x7f05000d;
        public static final int adwords=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int category=0x7f050008;
        public static final int chose=0x7f050037;
        public static final int hello_world=0x7f05000e;
        public static final int login=0x7f050003;
        public static final int menu_eixt=0x7f05000b;
        public static final int mode_bt=0x7f050038;
        public static final int mode_usb=0x7f05003a;
        public static final int mode_wifi=0x7f050039;
        public static final int passwd=0x7f050002;
        public static final int prefix=0x7f050005;
        public static final int reset=0x7f050004;
        public static final int serial=0x7f050006;
        public static final int str_autoprint=0x7f05003e;
        public static final int str_autotime=0x7f05003d;
        public static final int str_cannotcreate2d=0x7f05002e;
        public static final int str_cannotcreatebar=0x7f05002f;
        public static final int str_checkdevice=0x7f050014;
        public static final int str_close=0x7f050016;
        public static final int str_connected=0x7f050032;
        public static final int str_connecting=0x7f050034;
        public static final int str_create2d=0x7f050019;
        public static final int str_createbar=0x7f05001a;
        public static final int str_devecehasblue=0x7f050030;
        public static final int str_device=0x7f050028;
        public static final int str_disconnect=0x7f050027;
        public static final int str_disconnected=0x7f050033;
        public static final int str_exit=0x7f05003c;
        public static final int str_faileconnect=0x7f05002c;
        public static final int str_hasnodevice=0x7f050035;
        public static final int str_lose=0x7f05002d;
        public static final int str_matched=0x7f050017;
        public static final int str_nomatched=0x7f050031;
        public static final int str_open=0x7f050015;
        public static final int str_openimg=0x7f050018;
        public static final int str_order=0x7f05001b;
        public static final int str_printbarcode=0x7f050021;
        public static final int str_printbarcode_desc=0x7f050022;
        public static final int str_printcmd=0x7f050025;
        public static final int str_printcmd_desc=0x7f050026;
        public static final int str_printer_bufferfull=0x7f050043;
        public static final int str_printer_buffernull=0x7f050044;
        public static final int str_printer_hightemperature=0x7f050045;
        public static final int str_printer_lowpower=0x7f050041;
        public static final int str_printer_nopaper=0x7f050042;
        public static final int str_printer_printing=0x7f050040;
        public static final int str_printer_state=0x7f05003f;
        public static final int str_printimg=0x7f05001f;
        public static final int str_printimg_desc=0x7f050020;
        public static final int str_printqrcode=0x7f050023;
        public static final int str_printqrcode_desc=0x7f050024;
        public static final int str_printunicode=0x7f05003b;
        public static final int str_printword=0x7f05001d;
        public static final int str_printword_desc=0x7f05001e;
        public static final int str_scan=0x7f05001c;
        public static final int str_scaning=0x7f050029;
        public static final int str_scanover=0x7f050036;
        public static final int str_succonnect=0x7f05002b;
        public static final int str_unconnected=0x7f05002a;
        public static final int title=0x7f050009;
        public static final int title_activity_config=0x7f050010;
        public static final int title_activity_print_config=0x7f050012;
        public static final int title_activity_qrcode=0x7f05000f;
        public static final int title_activity_reprint=0x7f050011;
        public static final int title_activity_surface_view=0x7f05000c;
        public static final int title_activity_sys_config=0x7f050013;
        public static final int wattingcount=0x7f050007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
