// Stand-in for the IMUI chat UI library (not served by any registry): which items the input shows: right of the text field and in the bar below it.
package cn.jiguang.imui.chatinput.menu;

public class Menu {
    final boolean customize;
    final String[] right;
    final String[] bottom;

    private Menu(Builder builder) {
        customize = builder.customize;
        right = builder.right;
        bottom = builder.bottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean customize;
        private String[] right = {};
        private String[] bottom = {};

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setRight(String... items) {
            right = items;
            return this;
        }

        public Builder setBottom(String... items) {
            bottom = items;
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
