package com.quasanex.talkingmeerkatlite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dance=0x7f020000;
        public static final int danger=0x7f020001;
        public static final int food=0x7f020002;
        public static final int help=0x7f020003;
        public static final int help_background=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int image0001=0x7f020006;
        public static final int image100=0x7f020007;
        public static final int image20=0x7f020008;
        public static final int image40=0x7f020009;
        public static final int image60=0x7f02000a;
        public static final int image80=0x7f02000b;
        public static final int info=0x7f02000c;
        public static final int lick=0x7f02000d;
        public static final int play=0x7f02000e;
        public static final int settings=0x7f02000f;
        public static final int shot01_000=0x7f020010;
        public static final int slap=0x7f020011;
        public static final int sleep=0x7f020012;
        public static final int sniff=0x7f020013;
        public static final int splash=0x7f020014;
        public static final int temp=0x7f020015;
        public static final int trolley=0x7f020016;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f090010;
        public static final int about=0x7f090012;
        public static final int btnBuy=0x7f090005;
        public static final int btnCenter=0x7f09000d;
        public static final int btnDanger=0x7f090007;
        public static final int btnFood=0x7f09000c;
        public static final int btnHelp=0x7f090004;
        public static final int btnHit=0x7f09000e;
        public static final int btnHit1=0x7f09000f;
        public static final int btnLick=0x7f09000b;
        public static final int btnPlay=0x7f090009;
        public static final int btnSetting=0x7f090006;
        public static final int btnSleep=0x7f09000a;
        public static final int btnSniff=0x7f090008;
        public static final int exit=0x7f090001;
        public static final int imageBackground=0x7f090002;
        public static final int img3=0x7f090000;
        public static final int imgAnimation=0x7f090003;
        public static final int mmadview=0x7f090011;
    }
    public static final class layout {
        public static final int help=0x7f030000;
        public static final int main=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class menu {
        public static final int meu=0x7f080000;
    }
    public static final class raw {
        public static final int hawkscreech_warning=0x7f050000;
        public static final int hit=0x7f050001;
        public static final int holedive=0x7f050002;
        public static final int lionroar_warning=0x7f050003;
        public static final int purr=0x7f050004;
        public static final int quietyawn=0x7f050005;
        public static final int slap=0x7f050006;
        public static final int sniff=0x7f050007;
        public static final int snoring=0x7f050008;
        public static final int startdance=0x7f050009;
        public static final int stroke=0x7f05000a;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int ask_play_again=0x7f060021;
        public static final int bear=0x7f06004d;
        public static final int beaver=0x7f060053;
        public static final int bee=0x7f060034;
        public static final int butterfly=0x7f060037;
        public static final int cancel=0x7f060007;
        public static final int cat=0x7f06002a;
        public static final int caterpillar=0x7f06003a;
        public static final int cheetah=0x7f06002c;
        public static final int chick=0x7f060028;
        public static final int chicken=0x7f06002b;
        public static final int correct_responses_1=0x7f060014;
        public static final int correct_responses_10=0x7f06001d;
        public static final int correct_responses_11=0x7f06001e;
        public static final int correct_responses_12=0x7f06001f;
        public static final int correct_responses_2=0x7f060015;
        public static final int correct_responses_3=0x7f060016;
        public static final int correct_responses_4=0x7f060017;
        public static final int correct_responses_5=0x7f060018;
        public static final int correct_responses_6=0x7f060019;
        public static final int correct_responses_7=0x7f06001a;
        public static final int correct_responses_8=0x7f06001b;
        public static final int correct_responses_9=0x7f06001c;
        public static final int cow=0x7f060024;
        public static final int crab=0x7f060044;
        public static final int deer=0x7f060051;
        public static final int dog=0x7f060025;
        public static final int dolphin=0x7f060048;
        public static final int duck=0x7f06004f;
        public static final int elephant=0x7f06002e;
        public static final int end_game_prompt=0x7f060020;
        public static final int exit=0x7f06000a;
        public static final int exit_app=0x7f060009;
        public static final int find_all_the_animals=0x7f060023;
        public static final int find_the_animals=0x7f060022;
        public static final int fish=0x7f060046;
        public static final int frog=0x7f06004e;
        public static final int giraffe=0x7f060030;
        public static final int hedgehog=0x7f060036;
        public static final int hello=0x7f060000;
        public static final int hippo=0x7f06002d;
        public static final int horse=0x7f060026;
        public static final int incorrect_responses_1=0x7f06000c;
        public static final int incorrect_responses_2=0x7f06000d;
        public static final int incorrect_responses_3=0x7f06000e;
        public static final int incorrect_responses_4=0x7f06000f;
        public static final int incorrect_responses_5=0x7f060010;
        public static final int incorrect_responses_6=0x7f060011;
        public static final int incorrect_responses_7=0x7f060012;
        public static final int incorrect_responses_8=0x7f060013;
        public static final int info=0x7f060008;
        public static final int infos=0x7f06000b;
        public static final int jellyfish=0x7f060049;
        public static final int killer_whale=0x7f06003f;
        public static final int ladybird=0x7f06003c;
        public static final int lion=0x7f060032;
        public static final int message=0x7f060003;
        public static final int no=0x7f060006;
        public static final int octopus=0x7f060045;
        public static final int ok=0x7f060004;
        public static final int owl=0x7f060052;
        public static final int penguin=0x7f060040;
        public static final int pig=0x7f060029;
        public static final int polar_bear=0x7f060042;
        public static final int puffin=0x7f060041;
        public static final int rabbit=0x7f060035;
        public static final int rhino=0x7f060033;
        public static final int salmon=0x7f060050;
        public static final int seahorse=0x7f06004b;
        public static final int seal=0x7f06003e;
        public static final int shark=0x7f06004a;
        public static final int sheep=0x7f060027;
        public static final int snail=0x7f060039;
        public static final int snake=0x7f060031;
        public static final int squirrel=0x7f060038;
        public static final int starfish=0x7f060043;
        public static final int title=0x7f060002;
        public static final int turtle=0x7f060047;
        public static final int walrus=0x7f06003d;
        public static final int wolf=0x7f06004c;
        public static final int worm=0x7f06003b;
        public static final int yes=0x7f060005;
        public static final int zebra=0x7f06002f;
    }
    public static final class style {
        public static final int CustomeDialog=0x7f070001;
        public static final int TextView=0x7f070000;
    }
    public static final class xml {
        public static final int tree_prefs=0x7f040000;
    }
}
