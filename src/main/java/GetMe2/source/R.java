package GetMe2.source;

public final class R {
	public static final class array {
		public static final int connectiondelay=0x7f070000;
		public static final int connectiondelayvalues=0x7f070001;
		public static final int lookahead=0x7f070002;
		public static final int lookaheadvalues=0x7f070003;
		public static final int nearbystopdistance=0x7f070006;
		public static final int nearbystopdistancevalues=0x7f070007;
		public static final int updateinterval=0x7f070004;
		public static final int updateintervalvalues=0x7f070005;
	}
	public static final class attr {
	}
	public static final class color {
		public static final int Black=0x7f080001;
		public static final int Gray=0x7f080003;
		public static final int Green=0x7f080002;
		public static final int White=0x7f080000;
	}
	public static final class drawable {
		public static final int alarm=0x7f020000;
		public static final int appicon=0x7f020001;
		public static final int arrivalicon=0x7f020002;
		public static final int arrow=0x7f020003;
		public static final int arrows=0x7f020004;
		public static final int arrowsselected=0x7f020005;
		public static final int blank=0x7f020006;
		public static final int bus=0x7f020007;
		public static final int bus_checkbox=0x7f020008;
		public static final int busfocused=0x7f020009;
		public static final int busicon=0x7f02000a;
		public static final int busiconblue=0x7f02000b;
		public static final int busiconselected=0x7f02000c;
		public static final int busselected=0x7f02000d;
		public static final int busselectedfocused=0x7f02000e;
		public static final int bustimeicon=0x7f02000f;
		public static final int bustimeiconselectedstop=0x7f020010;
		public static final int button=0x7f020011;
		public static final int buttonmedium=0x7f020012;
		public static final int buttonmediumnoshadow=0x7f020013;
		public static final int buttonmediumnoshadowselected=0x7f020014;
		public static final int buttonmediumpressed=0x7f020015;
		public static final int buttonmediumselected=0x7f020016;
		public static final int buttonselected=0x7f020017;
		public static final int buttonsmall=0x7f020018;
		public static final int buttonsmallselected=0x7f020019;
		public static final int clock=0x7f02001a;
		public static final int clocknoselect=0x7f02001b;
		public static final int cog=0x7f02001c;
		public static final int departureicon=0x7f02001d;
		public static final int details=0x7f02001e;
		public static final int details_tab=0x7f02001f;
		public static final int detailsnoselect=0x7f020020;
		public static final int ferry=0x7f020021;
		public static final int ferry_checkbox=0x7f020022;
		public static final int ferryfocused=0x7f020023;
		public static final int ferryicon=0x7f020024;
		public static final int ferryiconblue=0x7f020025;
		public static final int ferryiconselected=0x7f020026;
		public static final int ferryselected=0x7f020027;
		public static final int ferryselectedfocused=0x7f020028;
		public static final int ferrytimeicon=0x7f020029;
		public static final int ferrytimeiconselectedstop=0x7f02002a;
		public static final int icon=0x7f02002b;
		public static final int listbutton=0x7f02002c;
		public static final int listbuttonselected=0x7f02002d;
		public static final int mapbottombar=0x7f02002e;
		public static final int notimesclock=0x7f02002f;
		public static final int question=0x7f020030;
		public static final int route=0x7f020031;
		public static final int route_tab=0x7f020032;
		public static final int routebutton=0x7f020033;
		public static final int routenoselect=0x7f020034;
		public static final int smiley=0x7f020035;
		public static final int splash=0x7f020036;
		public static final int stop=0x7f020037;
		public static final int stop_tab=0x7f020038;
		public static final int stopbottombar=0x7f020039;
		public static final int stopnoselect=0x7f02003a;
		public static final int stopsbg=0x7f02003b;
		public static final int stopsbg2=0x7f02003c;
		public static final int textgreenbg=0x7f02003d;
		public static final int time_tab=0x7f02003e;
		public static final int title=0x7f02003f;
		public static final int titlelong=0x7f020040;
		public static final int train=0x7f020041;
		public static final int train_checkbox=0x7f020042;
		public static final int trainfocused=0x7f020043;
		public static final int trainicon=0x7f020044;
		public static final int trainiconblue=0x7f020045;
		public static final int trainiconselected=0x7f020046;
		public static final int trainselected=0x7f020047;
		public static final int trainselectedfocused=0x7f020048;
		public static final int traintimeicon=0x7f020049;
		public static final int traintimeiconselectedstop=0x7f02004a;
		public static final int tram=0x7f02004b;
		public static final int tram_checkbox=0x7f02004c;
		public static final int tramfocused=0x7f02004d;
		public static final int tramicon=0x7f02004e;
		public static final int tramiconblue=0x7f02004f;
		public static final int tramiconselected=0x7f020050;
		public static final int tramselected=0x7f020051;
		public static final int tramselectedfocused=0x7f020052;
		public static final int tramtimeicon=0x7f020053;
		public static final int tramtimeiconselectedstop=0x7f020054;
		public static final int transfericon=0x7f020055;
		public static final int tripplanner=0x7f020056;
		public static final int tripsign=0x7f020057;
		public static final int widget=0x7f020058;
	}
	public static final class id {
		public static final int FrameLayout01=0x7f0a0027;
		public static final int LinearLayout01=0x7f0a0028;
		public static final int aboutText=0x7f0a002e;
		public static final int alarmText=0x7f0a002b;
		public static final int arrivalImage=0x7f0a000c;
		public static final int arrivalStop=0x7f0a000d;
		public static final int arrivalStopAddress=0x7f0a000e;
		public static final int arrivalTime=0x7f0a0024;
		public static final int arrowCustomName=0x7f0a0005;
		public static final int arrowImage=0x7f0a0006;
		public static final int clearPlannedTripText=0x7f0a002f;
		public static final int customName=0x7f0a0007;
		public static final int date=0x7f0a0002;
		public static final int departureImage=0x7f0a0009;
		public static final int departureStop=0x7f0a000a;
		public static final int departureStopAddress=0x7f0a000b;
		public static final int departureTime=0x7f0a0021;
		public static final int description=0x7f0a0003;
		public static final int distance=0x7f0a0026;
		public static final int duration=0x7f0a0025;
		public static final int feedbackText=0x7f0a002d;
		public static final int img=0x7f0a001a;
		public static final int item=0x7f0a0019;
		public static final int leftSlot1=0x7f0a001b;
		public static final int leftSlot2=0x7f0a001c;
		public static final int leftSlot3=0x7f0a001d;
		public static final int leftSlot4=0x7f0a001e;
		public static final int leftSlot5=0x7f0a001f;
		public static final int rl1=0x7f0a000f;
		public static final int rl10=0x7f0a0018;
		public static final int rl2=0x7f0a0010;
		public static final int rl3=0x7f0a0011;
		public static final int rl4=0x7f0a0012;
		public static final int rl5=0x7f0a0013;
		public static final int rl6=0x7f0a0014;
		public static final int rl7=0x7f0a0015;
		public static final int rl8=0x7f0a0016;
		public static final int rl9=0x7f0a0017;
		public static final int route=0x7f0a0008;
		public static final int routeTypeImage=0x7f0a0000;
		public static final int serviceTransferInformation=0x7f0a0020;
		public static final int settingsText=0x7f0a002c;
		public static final int text=0x7f0a0029;
		public static final int time=0x7f0a0001;
		public static final int title=0x7f0a0004;
		public static final int transferImage=0x7f0a0022;
		public static final int transferInformation=0x7f0a0023;
		public static final int tripPlannerText=0x7f0a002a;
	}
	public static final class layout {
		public static final int alarm_listview=0x7f030000;
		public static final int arrows=0x7f030001;
		public static final int button=0x7f030002;
		public static final int buttonmedium=0x7f030003;
		public static final int buttonmediumnoshadow=0x7f030004;
		public static final int buttonmediumpressed=0x7f030005;
		public static final int buttonsmall=0x7f030006;
		public static final int favourite_button=0x7f030007;
		public static final int favourite_selection=0x7f030008;
		public static final int favourite_selection_holder=0x7f030009;
		public static final int favroute_listview=0x7f03000a;
		public static final int journey_listview=0x7f03000b;
		public static final int list_bg=0x7f03000c;
		public static final int main=0x7f03000d;
		public static final int menu_item_listview=0x7f03000e;
		public static final int rounded_button=0x7f03000f;
		public static final int route_bg=0x7f030010;
		public static final int route_selection_listview=0x7f030011;
		public static final int scrolling_spinner_dropdown_item=0x7f030012;
		public static final int scrolling_spinner_item=0x7f030013;
		public static final int single_trip_listview=0x7f030014;
		public static final int single_trip_listview_holder=0x7f030015;
		public static final int widget=0x7f030016;
	}
	public static final class menu {
		public static final int options_menu=0x7f090000;
		public static final int trip_planner_menu=0x7f090001;
	}
	public static final class raw {
		public static final int title=0x7f050000;
	}
	public static final class string {
		public static final int DefaultLookAhead=0x7f06000c;
		public static final int DefaultNearbyStopDistance=0x7f060010;
		public static final int DefaultTransferDelay=0x7f060009;
		public static final int DefaultUpdateInterval=0x7f06000f;
		public static final int DownloadTimetable=0x7f060006;
		public static final int ErrorSending=0x7f060005;
		public static final int ExtractDatabase=0x7f060008;
		public static final int Gestures=0x7f06000a;
		public static final int LookAhead=0x7f06000b;
		public static final int NearbyStopDistance=0x7f060011;
		public static final int TransferDelay=0x7f060007;
		public static final int UpdateCheck=0x7f06000d;
		public static final int UpdateInterval=0x7f06000e;
		public static final int app_name=0x7f060000;
		public static final int backbutton=0x7f060012;
		public static final int dbname=0x7f060004;
		public static final int devmode=0x7f060003;
		public static final int edition=0x7f060002;
		public static final int location=0x7f060001;
	}
	public static final class xml {
		public static final int getme2widget_info=0x7f040000;
		public static final int settings=0x7f040001;
	}
}
