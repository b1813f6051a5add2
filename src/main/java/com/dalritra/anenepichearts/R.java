package com.dalritra.anenepichearts;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bglb=0x7f020001;
        public static final int bglt=0x7f020002;
        public static final int bgrb=0x7f020003;
        public static final int bgrt=0x7f020004;
        public static final int cross=0x7f020005;
        public static final int facebook_icon=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int idpassword=0x7f020009;
        public static final int logout=0x7f02000a;
        public static final int onclick=0x7f02000b;
        public static final int signin=0x7f02000c;
        public static final int tweet=0x7f02000d;
        public static final int twitter=0x7f02000e;
        public static final int write=0x7f02000f;
    }
    public static final class id {
        public static final int backButton=0x7f060001;
        public static final int signInButton=0x7f060004;
        public static final int twIdTf=0x7f060002;
        public static final int twPwTf=0x7f060003;
        public static final int tweetButton=0x7f060007;
        public static final int tweetTv=0x7f060006;
        public static final int twloginviewcontroller__view=0x7f060000;
        public static final int twpostingviewcontroller__view=0x7f060005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int twloginviewcontroller=0x7f030001;
        public static final int twpostingviewcontroller=0x7f030002;
    }
    public static final class raw {
        public static final int aqua=0x7f040000;
        public static final int bigmonsterbomb=0x7f040001;
        public static final int buffskills=0x7f040002;
        public static final int ceffectbigdrop=0x7f040003;
        public static final int ceffectbomb=0x7f040004;
        public static final int ceffectdash=0x7f040005;
        public static final int criticalhit=0x7f040006;
        public static final int debuff=0x7f040007;
        public static final int equip=0x7f040008;
        public static final int equip_error=0x7f040009;
        public static final int event_spider=0x7f04000a;
        public static final int event_spider_left=0x7f04000b;
        public static final int event_spider_right=0x7f04000c;
        public static final int event_tutorialcoin=0x7f04000d;
        public static final int fighter_swish1=0x7f04000e;
        public static final int fighter_swish2=0x7f04000f;
        public static final int fighter_swish3=0x7f040010;
        public static final int fighter_swish3_2=0x7f040011;
        public static final int fighter_swish4=0x7f040012;
        public static final int fighter_swish4_2=0x7f040013;
        public static final int fightercombo=0x7f040014;
        public static final int fighterhit=0x7f040015;
        public static final int fttcustom=0x7f040016;
        public static final int getfish=0x7f040017;
        public static final int getitem=0x7f040018;
        public static final int getmineral=0x7f040019;
        public static final int getplants=0x7f04001a;
        public static final int ghostinjection=0x7f04001b;
        public static final int gun_refresh=0x7f04001c;
        public static final int gunner_shot=0x7f04001d;
        public static final int gunner_shot2=0x7f04001e;
        public static final int gunner_shot_2=0x7f04001f;
        public static final int gunner_voc=0x7f040020;
        public static final int gunnerhit=0x7f040021;
        public static final int gunnershotgun=0x7f040022;
        public static final int hitbyfighter=0x7f040023;
        public static final int hitbygunner=0x7f040024;
        public static final int hitbymfighter=0x7f040025;
        public static final int icebreak=0x7f040026;
        public static final int item_sum=0x7f040027;
        public static final int itemcount=0x7f040028;
        public static final int levelup=0x7f040029;
        public static final int m_brave=0x7f04002a;
        public static final int m_cave=0x7f04002b;
        public static final int m_comic=0x7f04002c;
        public static final int m_desert=0x7f04002d;
        public static final int m_forest=0x7f04002e;
        public static final int m_fury=0x7f04002f;
        public static final int m_jaildungeon=0x7f040030;
        public static final int m_lose=0x7f040031;
        public static final int m_sorrow=0x7f040032;
        public static final int m_temple=0x7f040033;
        public static final int m_tension=0x7f040034;
        public static final int m_title=0x7f040035;
        public static final int m_title2=0x7f040036;
        public static final int m_townfarm=0x7f040037;
        public static final int m_townmainharbor=0x7f040038;
        public static final int m_townriding=0x7f040039;
        public static final int m_towntemple=0x7f04003a;
        public static final int m_underwater=0x7f04003b;
        public static final int m_victory=0x7f04003c;
        public static final int m_worldtree=0x7f04003d;
        public static final int mfigherkerberos=0x7f04003e;
        public static final int mfighter_swish1=0x7f04003f;
        public static final int mfighter_swish2=0x7f040040;
        public static final int mfighter_swish4_2=0x7f040041;
        public static final int mfighterhit=0x7f040042;
        public static final int mmonsterbounding=0x7f040043;
        public static final int monsterbomb=0x7f040044;
        public static final int nextpage=0x7f040045;
        public static final int none=0x7f040046;
        public static final int opendoor=0x7f040047;
        public static final int skillchange=0x7f040048;
        public static final int skillmiss=0x7f040049;
        public static final int smonsterbounding=0x7f04004a;
        public static final int stick_pull=0x7f04004b;
        public static final int thunder=0x7f04004c;
        public static final int useitem=0x7f04004d;
        public static final int wind=0x7f04004e;
        public static final int zziazzia=0x7f04004f;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
