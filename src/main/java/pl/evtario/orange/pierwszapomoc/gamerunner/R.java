package pl.evtario.orange.pierwszapomoc.gamerunner;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }
        public static final int gdxDialogsEnterTitle = 0x7f0800d2;
        public static final int gdxDialogsEditTextInput = 0x7f0800d0;
        public static final int gdxDialogsEnterMessage = 0x7f0800d1;
        public static final int layout_root = 0x7f0800ea;
    }

    public static final class string {
        private string() {
        }
        public static final int app_name = 0x7f0e009e;
    }

    public static final class style {
        private style() {
        }
        public static final int GdxTheme = 0x7f0f00af;
    }

    public static final class layout {
        private layout() {
        }
        public static final int gdxdialogs_inputtext = 0x7f0b0034;
    }
}
