/**
 * base of the components that GuiPanel creates, lays out and draws
*/

public abstract class GuiComponent
{
        public int     id;
        public String  type;
        public String  name;
        public String  label;
        public boolean focusable;
        public boolean focused;
        public boolean hidden;
        //
        public int     x;
        public int     y;
        public int     width;
        public int     height;

        //====================================================================

        public abstract void draw();
}
