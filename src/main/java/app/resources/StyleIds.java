/*
 * Maps style names to int identifiers, one public static field per name, with no methods. The
 * fields are not final, so they are not compile-time constants: they cannot serve as switch case
 * labels, and any code may reassign them at run time. Every value here is distinct, so a value
 * maps back to exactly one name, though field order does not always match numeric order.
 */
package app.resources;

public final class StyleIds {
    /**
     * AlertDialogStyle sits alone before the AppTheme run, and its value 2131951618 is seven below
     * AppTheme's 2131951625.
     */
    public static int AlertDialogStyle=2131951618;
    /**
     * AppTheme through AppTheme_Splash take the eleven consecutive values 2131951625 to
     * 2131951635, one per field in declaration order, so the underscore-suffixed variants sit
     * directly after their base name.
     */
    public static int AppTheme=2131951625;
    public static int AppTheme_AppBarOverlay=2131951626;
    public static int AppTheme_AppBarOverlay_Title=2131951627;
    public static int AppTheme_Cast_Dialog=2131951628;
    public static int AppTheme_DesignLib=2131951629;
    public static int AppTheme_FullScreen_Dialog_Progress=2131951630;
    public static int AppTheme_NoActionBar_Dialog=2131951631;
    public static int AppTheme_NoActionBar_Dialog_Progress=2131951632;
    public static int AppTheme_Player=2131951633;
    public static int AppTheme_PopupOverlay=2131951634;
    public static int AppTheme_Splash=2131951635;
    /**
     * The five button styles fill 2131951901 to 2131951905 with no gap, the two primary entries
     * first and the three secondary ones after.
     */
    public static int ButtonStyle_DTag_Button_Regular_Primary=2131951901;
    public static int ButtonStyle_DTag_Button_Regular_Primary_Disabled=2131951902;
    public static int ButtonStyle_DTag_Button_Regular_Secondary=2131951903;
    public static int ButtonStyle_DTag_Button_Regular_Secondary_PlayerAccessibilityClose=2131951904;
    public static int ButtonStyle_DTag_Button_Regular_Secondary_PlayerAccessibilityOpen=2131951905;
    /**
     * The values skip ahead here: CastControllerDialog is 2131951909, four past the last button
     * value, so lookups cannot assume one continuous range across the class.
     */
    public static int CastControllerDialog=2131951909;
    public static int CustomCastMiniController=2131951913;
    public static int DetailsProgressBarHorizontal=2131951916;
    public static int DialogAnimation=2131951917;
    /**
     * Details_Title_Expanded is declared after DialogAnimation but holds 2131951915, below both
     * DetailsProgressBarHorizontal (2131951916) and DialogAnimation (2131951917), so declaration
     * order and numeric order differ here.
     */
    public static int Details_Title_Expanded=2131951915;
    public static int MoveChannel_EditText=2131951976;
    public static int ParentalControl=2131951977;
    public static int ParentalControl_AgeRating=2131951978;
    public static int ParentalControl_AgeRating_Line=2131951979;
    public static int RatingBarfeed=2131951994;
    public static int RemoteController=2131951995;
    public static int RemoteController_BottomAction=2131951996;
    public static int RemoteController_CircleAction=2131951997;
    public static int RemoteController_ColorAction=2131951998;
    public static int TextAppearance_ActionBar_Menu_NoCaps=2131952059;
    /**
     * The TextStyle_DTag block runs from 2131952182 here to 2131952239 at ToolBarText, 58
     * consecutive values for 58 fields, and only the Filter pair below is out of order.
     */
    public static int TextStyle_DTag_Base=2131952182;
    public static int TextStyle_DTag_BlueText=2131952183;
    public static int TextStyle_DTag_Body1=2131952184;
    public static int TextStyle_DTag_Body2=2131952185;
    public static int TextStyle_DTag_Body3=2131952186;
    public static int TextStyle_DTag_Button=2131952187;
    public static int TextStyle_DTag_Caption=2131952188;
    public static int TextStyle_DTag_Caption_MainTab=2131952189;
    public static int TextStyle_DTag_Data_Privacy_Title=2131952190;
    public static int TextStyle_DTag_Details_Title=2131952191;
    public static int TextStyle_DTag_DialogMessage=2131952192;
    public static int TextStyle_DTag_Epg_Subtitle=2131952193;
    public static int TextStyle_DTag_Epg_TimeBar=2131952194;
    public static int TextStyle_DTag_Epg_TimeSpot=2131952195;
    public static int TextStyle_DTag_Epg_Title=2131952196;
    public static int TextStyle_DTag_Error=2131952197;
    public static int TextStyle_DTag_Filter_Title=2131952198;
    /**
     * TitleV2 is declared before Title_Selected yet holds 2131952200, one above Title_Selected's
     * 2131952199, and together they still fill the run without a gap before Filter_Value at
     * 2131952201.
     */
    public static int TextStyle_DTag_Filter_TitleV2=2131952200;
    public static int TextStyle_DTag_Filter_Title_Selected=2131952199;
    public static int TextStyle_DTag_Filter_Value=2131952201;
    public static int TextStyle_DTag_H5=2131952202;
    public static int TextStyle_DTag_H7=2131952203;
    public static int TextStyle_DTag_Header=2131952204;
    public static int TextStyle_DTag_Header_Small=2131952205;
    public static int TextStyle_DTag_Hero=2131952206;
    public static int TextStyle_DTag_Hero_Special=2131952207;
    public static int TextStyle_DTag_Home_Tab=2131952208;
    public static int TextStyle_DTag_Info_Description=2131952209;
    public static int TextStyle_DTag_Info_Licenses=2131952210;
    public static int TextStyle_DTag_Info_Simple=2131952211;
    public static int TextStyle_DTag_Link=2131952212;
    public static int TextStyle_DTag_LinkAtBottom=2131952213;
    public static int TextStyle_DTag_LinkForPin=2131952214;
    public static int TextStyle_DTag_Login_Description=2131952215;
    public static int TextStyle_DTag_Login_Hint=2131952216;
    public static int TextStyle_DTag_Login_Hint_Floating=2131952217;
    public static int TextStyle_DTag_Login_Stay_Logged_In=2131952218;
    public static int TextStyle_DTag_Login_Title=2131952219;
    public static int TextStyle_DTag_Login_Welcome=2131952220;
    public static int TextStyle_DTag_MenuItemDeleteVod=2131952221;
    public static int TextStyle_DTag_MorePage_Title=2131952222;
    public static int TextStyle_DTag_NoContentBody=2131952223;
    public static int TextStyle_DTag_NoContentHeader=2131952224;
    public static int TextStyle_DTag_Ovarline=2131952225;
    public static int TextStyle_DTag_ParentalPin_Button=2131952226;
    public static int TextStyle_DTag_Rating_Not_Now=2131952227;
    public static int TextStyle_DTag_Recording_Badge_Label=2131952228;
    public static int TextStyle_DTag_Recording_Badge_Text=2131952229;
    public static int TextStyle_DTag_RecordingTitle=2131952230;
    public static int TextStyle_DTag_Search_Placeholder_Title=2131952231;
    public static int TextStyle_DTag_Settings_Channel_Management_Tab=2131952232;
    public static int TextStyle_DTag_Settings_Dropdown=2131952233;
    public static int TextStyle_DTag_Settings_Info=2131952234;
    public static int TextStyle_DTag_Settings_Switch=2131952235;
    public static int TextStyle_DTag_ShowMore=2131952236;
    public static int TextStyle_DTag_Snackbar_Text=2131952237;
    public static int TextStyle_DTag_TestMenuItem=2131952238;
    public static int TextStyle_DTag_ToolBarText=2131952239;
    /**
     * The Tutorial group ends the class with 2131952445 to 2131952447, consecutive and in
     * declaration order, well past the TextStyle run that ends at 2131952239.
     */
    public static int Tutorial=2131952445;
    public static int Tutorial_Button=2131952446;
    public static int Tutorial_Text=2131952447;
}
