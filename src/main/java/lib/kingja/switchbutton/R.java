package lib.kingja.switchbutton;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int disableColor = 0x7f0400b4;
        public static final int selectedColor = 0x7f040215;
        public static final int selectedTab = 0x7f040216;
        public static final int strokeRadius = 0x7f040230;
        public static final int strokeWidth = 0x7f040231;
        public static final int switchTabs = 0x7f04023c;
        public static final int textSize = 0x7f040273;
        public static final int typeface = 0x7f040294;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0f002b;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] SwitchMultiButton = {
            0x7f0400b4, 0x7f040215, 0x7f040216, 0x7f040230, 0x7f040231, 0x7f04023c,
            0x7f040273, 0x7f040294
        };
        public static final int SwitchMultiButton_disableColor = 0;
        public static final int SwitchMultiButton_selectedColor = 1;
        public static final int SwitchMultiButton_selectedTab = 2;
        public static final int SwitchMultiButton_strokeRadius = 3;
        public static final int SwitchMultiButton_strokeWidth = 4;
        public static final int SwitchMultiButton_switchTabs = 5;
        public static final int SwitchMultiButton_textSize = 6;
        public static final int SwitchMultiButton_typeface = 7;
    }

}
