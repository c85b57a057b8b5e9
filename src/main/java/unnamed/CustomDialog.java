/*
 * A dialog that inflates one layout in its constructor and keeps references to the title, content
 * text, two buttons with their wrapper layouts, and a checkbox. Because the views exist from
 * construction, every setter and getter works before the dialog is shown. The inflated view is
 * attached in onCreate, which Dialog calls on first show. Removing a wrapper layout drops one
 * button from the row; hideButtonLayout hides the whole row.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.R;

public final class CustomDialog extends Dialog
{
    private Button leftButton;

    private LinearLayout buttonLayout;

    private TextView titleText;

    private Button rightButton;

    private TextView contentText;

    private LinearLayout leftLayout;

    private LinearLayout rightLayout;

    private CheckBox checkBox;

    private View contentView;

    /**
     * The public constructor delegates here with 0, and the byte argument is ignored. The dialog
     * uses the customDialogStyle theme.
     */
    private CustomDialog(Context context, byte unused)
    {
        super(context, R.style.customDialogStyle);
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        leftButton = ((Button) contentView.findViewById(R.id.leftButton));
        rightButton = ((Button) contentView.findViewById(R.id.rightButton));
        contentText = ((TextView) contentView.findViewById(R.id.content));
        buttonLayout = ((LinearLayout) contentView.findViewById(R.id.buttonLayout));
        titleText = ((TextView) contentView.findViewById(R.id.title));
        contentView.findViewById(R.id.titleLayout);
        leftLayout = ((LinearLayout) contentView.findViewById(R.id.leftLayout));
        rightLayout = ((LinearLayout) contentView.findViewById(R.id.rightLayout));
        checkBox = ((CheckBox) contentView.findViewById(R.id.ckbCheckBox));

    }

    public CustomDialog(Context context)
    {
        this(context, (byte) 0);
    }

    public final Button getLeftButton()
    {
        return leftButton;
    }

    public final void setLeftClickListener(View.OnClickListener listener)
    {
        leftButton.setOnClickListener(listener);
    }

    /**
     * An overload taking String, so a String argument sets the layout's title text. A CharSequence
     * that is not a String goes to Dialog's own setTitle instead.
     */
    public final void setTitle(String title)
    {
        titleText.setText(title);
    }

    public final Button getRightButton()
    {
        return rightButton;
    }

    public final void setRightClickListener(View.OnClickListener listener)
    {
        rightButton.setOnClickListener(listener);
    }

    public final void setContent(String content)
    {
        contentText.setText(content);
    }

    public final CheckBox getCheckBox()
    {
        return checkBox;
    }

    public final void setLeftText(String text)
    {
        leftButton.setText(text);
    }

    /**
     * Removes the button's whole wrapper, so the remaining button is the only one left in
     * buttonLayout.
     */
    public final void removeLeftLayout()
    {
        buttonLayout.removeView(leftLayout);
    }

    public final void setRightText(String text)
    {
        rightButton.setText(text);
    }

    public final void removeRightLayout()
    {
        buttonLayout.removeView(rightLayout);
    }

    /**
     * Hides the whole row, including both buttons, without removing their views.
     */
    public final void hideButtonLayout()
    {
        buttonLayout.setVisibility(View.GONE);
    }

    public final void hideCheckBox()
    {
        checkBox.setVisibility(View.GONE);
    }

    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view inflated in the constructor becomes the content here, so all earlier
        // configuration is already applied.
        setContentView(contentView);
    }
}
