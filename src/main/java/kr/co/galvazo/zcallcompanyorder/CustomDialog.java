/*
 * Assembles a themed dialog from an inflated layout: the nested Builder records a title, an icon,
 * a message or a custom content view, message styling, and button labels with their listeners.
 * create() then applies all of these in one pass and returns the dialog without showing it.
 * create() picks exactly one button arrangement, in this order of precedence: five custom buttons
 * when custom button 1 has text, else a four-button row when the fourth button has text, else the
 * standard positive/neutral/negative trio. Each branch empties a different two of the containers
 * button3, button4 and button5. A button in the chosen arrangement that has no text is hidden, and
 * each click handler only passes the dialog and a DialogInterface button constant to the stored
 * listener.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galvazo.companyorder.R;

public class CustomDialog extends Dialog {

    /**
     * Applies the given style resource to the window; create() always builds its dialog through
     * this constructor with R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Uses the context's default dialog theme; create() never calls this one.
     */
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Collects every setting in plain fields and reads them only inside create(), so the order of
     * setter calls does not matter and each call replaces the earlier value of its field; every
     * setter returns this for chaining.
     */
    public static class Builder {

        /**
         * Used both to resolve resource IDs in the int setters and, in create(), to get the
         * inflater and construct the dialog.
         */
        private Context context;
        /**
         * Passed straight to setText in create(); null leaves the title view empty but still
         * visible.
         */
        private String title;
        /**
         * Null makes create() hide the imgImage view instead of showing a picture.
         */
        private Drawable img_draw;
        /**
         * A non-null message wins over contentView; contentView is used only while this stays
         * null.
         */
        private String message;
        private String custom_Button1Text;
        private String custom_Button2Text;
        private String custom_Button3Text;
        private String custom_Button4Text;
        private String custom_Button5Text;
        /**
         * Applied to LayoutAll only when message is non-null; 0 counts as unset, so a color whose
         * int value is 0 (fully transparent) is never applied.
         */
        private int backcolor;
        /**
         * Passed to TextView.setTextSize(float), which reads it as scaled pixels; the default 0
         * keeps the size from the layout.
         */
        private float messageSize;
        /**
         * 0 counts as unset and keeps the layout's text color.
         */
        private int messageColor;
        /**
         * Null text for any button field hides the matching button in the branch that uses it.
         */
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private String positiveButton2Text;
        private String neutralButton2Text;
        private String negativeButton2Text;
        private String fourthButton2Text;
        /**
         * Replaces the children of the content container, but only when message is null.
         */
        private View contentView;

        /**
         * A listener is called only if its button also has text and its branch is chosen; the bare
         * name resolves to DialogInterface.OnClickListener, inherited through Dialog.
         */
        OnClickListener positiveButtonClickListener;
        OnClickListener negativeButtonClickListener;
        OnClickListener neutralButtonClickListener;
        OnClickListener positiveButton2ClickListener;
        OnClickListener negativeButton2ClickListener;
        OnClickListener fourthButton2ClickListener;
        OnClickListener neutralButton2ClickListener;
        OnClickListener custom_Button1ClickListener;
        OnClickListener custom_Button2ClickListener;
        OnClickListener custom_Button3ClickListener;
        OnClickListener custom_Button4ClickListener;
        OnClickListener custom_Button5ClickListener;

        /**
         * Only stores the context; nothing is inflated or looked up until create().
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource immediately. The cast expects plain text: a styled resource
         * comes back as a CharSequence that is not a String, and the cast throws
         * ClassCastException.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * 0 keeps the layout's size; see the field note for units.
         */
        public Builder setMessageSize(float size) {
            this.messageSize = size;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        /**
         * Colors the LayoutAll background, but create() applies it only when a message is set.
         */
        public Builder setBackColor(int color) {
            this.backcolor = color;
            return this;
        }

        /**
         * Same plain-text cast rule as setMessage(int).
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Loads the drawable immediately, so an unknown ID throws Resources.NotFoundException here
         * rather than in create().
         */
        public Builder setIcon(int icon) {
            img_draw = context.getResources().getDrawable(icon);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            img_draw = icon;
            return this;
        }

        /**
         * Ignored by create() whenever a message is also set.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The positive, neutral and negative setters feed only the standard three-button branch,
         * which runs when neither custom button 1 nor the fourth button has text.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText,
                                        OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                        OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }


        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * The setters ending in 2 feed only the four-button branch, taken when the fourth button
         * has text and custom button 1 does not. For example, setPositiveButton2 alone leaves the
         * standard branch to run, and that branch shows no positive button unless
         * setPositiveButton was also called.
         */
        public Builder setPositiveButton2(int positiveButton2Text,
                                          OnClickListener listener) {
            this.positiveButton2Text = (String) context.getText(positiveButton2Text);
            this.positiveButton2ClickListener = listener;
            return this;
        }

        public Builder setPositiveButton2(String positiveButton2Text,
                                          OnClickListener listener) {
            this.positiveButton2Text = positiveButton2Text;
            this.positiveButton2ClickListener = listener;
            return this;
        }

        public Builder setNeutralButton2(int neutralButton2Text,
                                         OnClickListener listener) {
            this.neutralButton2Text = (String) context.getText(neutralButton2Text);
            this.neutralButton2ClickListener = listener;
            return this;
        }

        public Builder setNeutralButton2(String neutralButton2Text,
                                         OnClickListener listener) {
            this.neutralButton2Text = neutralButton2Text;
            this.neutralButton2ClickListener = listener;
            return this;
        }


        public Builder setNegativeButton2(int negativeButton2Text,
                                          OnClickListener listener) {
            this.negativeButton2Text = (String) context.getText(negativeButton2Text);
            this.negativeButton2ClickListener = listener;
            return this;
        }

        public Builder setNegativeButton2(String negativeButton2Text,
                                          OnClickListener listener) {
            this.negativeButton2Text = negativeButton2Text;
            this.negativeButton2ClickListener = listener;
            return this;
        }

        /**
         * Giving this button text is what switches create() to the four-button branch, unless
         * custom button 1 also has text.
         */
        public Builder setFourthButton2(int fourthButton2Text,
                                        OnClickListener listener) {
            this.fourthButton2Text = (String) context.getText(fourthButton2Text);
            this.fourthButton2ClickListener = listener;
            return this;
        }

        public Builder setFourthButton2(String fourthButton2Text,
                                        OnClickListener listener) {
            this.fourthButton2Text = fourthButton2Text;
            this.fourthButton2ClickListener = listener;
            return this;
        }

        //Custom Button
        public Builder setCustom_Button1(int custom_Button1Text,
                                         OnClickListener listener) {
            // Giving custom button 1 text switches create() to the five-custom-button branch,
            // which outranks every other button setter; custom buttons 2 to 5 appear only in that
            // branch.
            this.custom_Button1Text = (String) context.getText(custom_Button1Text);
            this.custom_Button1ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button1(String custom_Button1Text,
                                         OnClickListener listener) {
            this.custom_Button1Text = custom_Button1Text;
            this.custom_Button1ClickListener = listener;
            return this;
        }

        /**
         * Like custom button 1 but does not select a branch; ignored unless custom button 1 has
         * text.
         */
        public Builder setCustom_Button2(int custom_Button2Text,
                                         OnClickListener listener) {
            this.custom_Button2Text = (String) context.getText(custom_Button2Text);
            this.custom_Button2ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button2(String custom_Button2Text,
                                         OnClickListener listener) {
            this.custom_Button2Text = custom_Button2Text;
            this.custom_Button2ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button3(int custom_Button3Text,
                                         OnClickListener listener) {
            this.custom_Button3Text = (String) context.getText(custom_Button3Text);
            this.custom_Button3ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button3(String custom_Button3Text,
                                         OnClickListener listener) {
            this.custom_Button3Text = custom_Button3Text;
            this.custom_Button3ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button4(int custom_Button4Text,
                                         OnClickListener listener) {
            this.custom_Button4Text = (String) context.getText(custom_Button4Text);
            this.custom_Button4ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button4(String custom_Button4Text,
                                         OnClickListener listener) {
            this.custom_Button4Text = custom_Button4Text;
            this.custom_Button4ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button5(int custom_Button5Text,
                                         OnClickListener listener) {
            this.custom_Button5Text = (String) context.getText(custom_Button5Text);
            this.custom_Button5ClickListener = listener;
            return this;
        }

        public Builder setCustom_Button5(String custom_Button5Text,
                                         OnClickListener listener) {
            this.custom_Button5Text = custom_Button5Text;
            this.custom_Button5ClickListener = listener;
            return this;
        }


        /**
         * Builds a new dialog and layout on each call from the current builder state, and leaves
         * the dialog unshown. A builder holding a contentView can't be used for a second create(),
         * because addView would be given a View that already has a parent and throws
         * IllegalStateException. Steps: inflate and attach the layout, set the title and icon,
         * configure one button arrangement, then fill the body.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated with a null parent, so the root's own layout_ size attributes are not
            // applied; the explicit params on the next call size it instead.
            View layout = inflater.inflate(R.layout.dialog, null);
            // Width fills the window and height wraps the content; FILL_PARENT is the older name
            // for MATCH_PARENT.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the image if image is available
            if (img_draw != null) {
                ((ImageView) layout.findViewById(R.id.imgImage)).setImageDrawable(img_draw);
            } else {
                // if no image we will hide the image component
                layout.findViewById(R.id.imgImage).setVisibility(
                        View.GONE);
            }

            // set the Custom buttons
            if (custom_Button1Text != null) {
                ((LinearLayout) layout.findViewById(R.id.button3)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.button4)).removeAllViews();
                // if the first custom button is set
                if (custom_Button1Text != null) {
                    ((Button) layout.findViewById(R.id.custom_Button1))
                            .setText(custom_Button1Text);
                    // Custom branch, after button3 and button4 are emptied. A button with text but
                    // no listener is still shown, and clicking it does nothing.
                    if (custom_Button1ClickListener != null) {
                        ((Button) layout.findViewById(R.id.custom_Button1))
                                .setOnClickListener(new View.OnClickListener() {
                                    // The anonymous class reads the local dialog, which is why
                                    // that variable is declared final.
                                    @Override
                                    public void onClick(View v) {
                                        // All five custom buttons pass BUTTON_POSITIVE as the
                                        // which argument, so a listener shared between them can't
                                        // tell them apart by it. The click does not dismiss the
                                        // dialog; the listener must call dismiss() itself if
                                        // needed.
                                        custom_Button1ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.custom_Button1).setVisibility(
                            View.GONE);
                }
                // if the second custom button is set
                if (custom_Button2Text != null) {
                    ((Button) layout.findViewById(R.id.custom_Button2))
                            .setText(custom_Button2Text);
                    if (custom_Button2ClickListener != null) {
                        ((Button) layout.findViewById(R.id.custom_Button2))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        custom_Button2ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.custom_Button2).setVisibility(
                            View.GONE);
                }
                // if the third custom button is set
                if (custom_Button3Text != null) {
                    ((Button) layout.findViewById(R.id.custom_Button3))
                            .setText(custom_Button3Text);
                    if (custom_Button3ClickListener != null) {
                        ((Button) layout.findViewById(R.id.custom_Button3))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        custom_Button3ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.custom_Button3).setVisibility(
                            View.GONE);
                }
                // if the fourth custom button is set
                if (custom_Button4Text != null) {
                    ((Button) layout.findViewById(R.id.custom_Button4))
                            .setText(custom_Button4Text);
                    if (custom_Button4ClickListener != null) {
                        ((Button) layout.findViewById(R.id.custom_Button4))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        custom_Button4ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.custom_Button4).setVisibility(
                            View.GONE);
                }
                // if the fifth custom button is set
                if (custom_Button5Text != null) {
                    ((Button) layout.findViewById(R.id.custom_Button5))
                            .setText(custom_Button5Text);
                    if (custom_Button5ClickListener != null) {
                        ((Button) layout.findViewById(R.id.custom_Button5))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        custom_Button5ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.custom_Button5).setVisibility(
                            View.GONE);
                }

                // set the Custom Complex Buttons
            } else if (fourthButton2Text != null) {
                ((LinearLayout) layout.findViewById(R.id.button3)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.button5)).removeAllViews();
                // if the positive button is set
                if (positiveButton2Text != null) {
                    ((Button) layout.findViewById(R.id.positiveButton2))
                            .setText(positiveButton2Text);
                    // Four-button branch, after button3 and button5 are emptied: shows the
                    // positive, neutral, negative and fourth buttons from the fields ending in 2,
                    // hiding each one whose text is null.
                    if (positiveButton2ClickListener != null) {
                        ((Button) layout.findViewById(R.id.positiveButton2))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        positiveButton2ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.positiveButton2).setVisibility(
                            View.GONE);
                }
                // next - set the neutral button
                if (neutralButton2Text != null) {
                    ((Button) layout.findViewById(R.id.neutralButton2))
                            .setText(neutralButton2Text);
                    if (neutralButton2ClickListener != null) {
                        ((Button) layout.findViewById(R.id.neutralButton2))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The neutral button passes BUTTON_NEUTRAL.
                                        neutralButton2ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEUTRAL);
                                    }
                                });
                    }
                } else {
                    layout.findViewById(R.id.neutralButton2).setVisibility(
                            View.GONE);
                }
                // then the negative button
                if (negativeButton2Text != null) {
                    ((Button) layout.findViewById(R.id.negativeButton2))
                            .setText(negativeButton2Text);
                    if (negativeButton2ClickListener != null) {
                        ((Button) layout.findViewById(R.id.negativeButton2))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        negativeButton2ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });
                    }
                } else {
                    layout.findViewById(R.id.negativeButton2).setVisibility(
                            View.GONE);
                }
                // last we set the fourth button
                if (fourthButton2Text != null) {
                    ((Button) layout.findViewById(R.id.fourthButton2))
                            .setText(fourthButton2Text);
                    if (fourthButton2ClickListener != null) {
                        ((Button) layout.findViewById(R.id.fourthButton2))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The fourth button passes BUTTON_NEGATIVE, the same value
                                        // as negativeButton2, so a listener shared by both sees
                                        // the same which value.
                                        fourthButton2ClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });
                    }
                } else {
                    layout.findViewById(R.id.fourthButton2).setVisibility(
                            View.GONE);
                }


            } else {
                ((LinearLayout) layout.findViewById(R.id.button4)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.button5)).removeAllViews();
                // if the positive button is set
                if (positiveButtonText != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setText(positiveButtonText);
                    // Standard branch, taken when neither custom button 1 nor the fourth button
                    // has text: empties button4 and button5 and then sets up the three standard
                    // buttons.
                    if (positiveButtonClickListener != null) {
                        ((Button) layout.findViewById(R.id.positiveButton))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // As in the other branches, the click only forwards to the
                                        // listener and leaves the dialog open.
                                        positiveButtonClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                });
                    }
                } else {
                    // if no text is set the button is hidden
                    layout.findViewById(R.id.positiveButton).setVisibility(
                            View.GONE);
                }
                // next - set the neutral button
                if (neutralButtonText != null) {
                    ((Button) layout.findViewById(R.id.neutralButton))
                            .setText(neutralButtonText);
                    if (neutralButtonClickListener != null) {
                        ((Button) layout.findViewById(R.id.neutralButton))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        neutralButtonClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEUTRAL);
                                    }
                                });
                    }
                } else {
                    // Hidden when no neutral text was given; for example, a dialog built with only
                    // setPositiveButton and setNegativeButton shows two buttons.
                    layout.findViewById(R.id.neutralButton).setVisibility(
                            View.GONE);
                }
                // last we set the negative button to the right
                if (negativeButtonText != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setText(negativeButtonText);
                    if (negativeButtonClickListener != null) {
                        ((Button) layout.findViewById(R.id.negativeButton))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        negativeButtonClickListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });
                    }
                } else {
                    layout.findViewById(R.id.negativeButton).setVisibility(
                            View.GONE);
                }
            }

            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                // Styling applies only on the message path. Example: setMessageSize(18f) gives
                // 18sp text, while the default 0 skips this call.
                if (messageSize != 0) {
                    ((TextView) layout.findViewById(R.id.message)).setTextSize(messageSize);
                }
                // A color value of 0 is skipped, which keeps the layout's text color.
                if (messageColor != 0) {
                    ((TextView) layout.findViewById(R.id.message)).setTextColor(messageColor);
                }
                // The background is set only here, so a dialog built with setContentView instead
                // of setMessage never gets backcolor.
                if (backcolor != 0) {
                    ((LinearLayout) layout.findViewById(R.id.LayoutAll)).setBackgroundColor(backcolor);
                }

            } else if (contentView != null) {
                // if no message set
                // add the contentView
                // to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Installs the inflated layout as the dialog's content once every child view has been
            // set up.
            dialog.setContentView(layout);
            // Returned unshown; the caller must call show() and keep the reference in order to
            // dismiss it.
            return dialog;
        }
    }
}
