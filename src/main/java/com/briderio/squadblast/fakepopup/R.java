package com.briderio.squadblast.fakepopup;

public final class R {

    private R() { }

    public static final class drawable {
        
        private drawable() { }

        public static int payment_icon_1_1 = 2131165525;

        public static int payment_icon_1_2 = 2131165526;

        public static int payment_icon_1_3 = 2131165527;

        public static int payment_icon_1_4 = 2131165528;

        public static int payment_icon_1_5 = 2131165529;

        public static int rounded_border = 2131165534;

        public static int rounded_border_small = 2131165535;
    }

    public static final class id {
        
        private id() { }

        public static int bottom_button = 2131230847;

        public static int button_container = 2131230861;

        public static int card_view = 2131230867;

        public static int card_view_image_aux_icon = 2131230868;

        public static int card_view_image_logo = 2131230869;

        public static int card_view_image_payment_0 = 2131230870;

        public static int card_view_image_payment_1 = 2131230871;

        public static int card_view_image_payment_2 = 2131230872;

        public static int card_view_image_payment_3 = 2131230873;

        public static int card_view_image_payment_4 = 2131230874;

        public static int card_view_label_and_more = 2131230875;

        public static int card_view_label_title = 2131230876;

        public static int card_view_payment_icons = 2131230877;

        public static int description_label = 2131230936;

        public static int header_label = 2131231010;

        public static int main_layout = 2131231055;

        public static int top_button = 2131231304;
    }

    public static final class layout {
        
        private layout() { }

        public static int user_choice_billing_bottom_sheet = 2131427480;

        public static int user_choice_billing_card_view = 2131427481;
    }

    public static final class style {
        
        private style() { }

        public static int ShapeAppearanceOverlay_FakePopup = 2131886462;

        public static int ThemeOverlay_FakePopup_BottomSheetDialog = 2131886728;

        public static int Theme_FakePopup_Transparent = 2131886642;

        public static int Widget_FakePopup_BottomSheet = 2131886918;
    }
}
