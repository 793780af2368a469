/*
 * Lets the user build a custom stamp: type its text, pick a color, toggle date and time, see a
 * live preview, and submit with a floating button. The constructor reads colors and the accept
 * icon from the stamp picker's styled attributes, inflates the layout and wires every control.
 * Nothing is previewed until setCustomStamp supplies a StampPickerItem and a fresh
 * StampAnnotation. After that, each text, color or switch change goes through updateStampItem,
 * which rebuilds stampPickerItem as a CUSTOM item and redraws the preview through
 * buildStampDrawable. The button hands the result of mutate() to the CustomStampListener only when
 * the subject is not empty.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@SuppressLint("ViewConstructor")
public final class StampCreatorView extends RelativeLayout {

    /**
     * Final and possibly null; while it is null, pressing the button does nothing.
     */
    @Nullable private final CustomStampListener listener;
    private ImageView stampImageView;
    public EditText textEdit;
    private ColorPickerView colorPicker;

    private Switch dateSwitch;
    private Switch timeSwitch;
    private FloatingActionButton floatingButton;
    /**
     * Backs the preview. It is created in buildStampDrawable, and its color is the text color that
     * updateStampItem copies into each rebuilt item.
     */
    @Nullable private StampAnnotation stampAnnotation;
    @ColorInt int backgroundColor;
    /**
     * Null until setCustomStamp runs, then replaced by every updateStampItem call. It becomes null
     * again if stampAnnotation is null at that point.
     */
    @Nullable private StampPickerItem stampPickerItem;

    public StampCreatorView(@NonNull Context context, @Nullable CustomStampListener listener) {
        super(context);
        this.listener = listener;

        // The attributes are read into locals and recycled after the last read, before any view
        // work.
        TypedArray typedArray = StampPickerView2.obtainStyledAttributes2(getContext());

        this.backgroundColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__backgroundColor, Color.WHITE);
        @ColorInt int textColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__textColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
        @ColorInt int hintColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__hintColor, ContextCompat.getColor(getContext(), R.color.pspdf__color_gray));
        @ColorInt int iconColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor, Color.WHITE);
        @ColorInt int iconBackgroundColor = typedArray.getColor(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor, ThemeAttributes.getThemeColor(getContext(), R.attr.colorAccent));

        @DrawableRes int drawableRes = typedArray.getResourceId(R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon, R.drawable.pspdf__ic_done);
        Drawable doneDrawable = ViewUtils.getDrawable(getContext(), drawableRes);
        // If the configured icon resource can't be loaded, falls back to the default done icon
        // tinted with the icon color.
        if (doneDrawable == null) {
            doneDrawable = ViewUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_done, iconColor);
        } else {
            doneDrawable = ViewUtils.tintDrawable(doneDrawable, iconColor);
        }
        typedArray.recycle();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(backgroundColor);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);

        stampImageView = (ImageView) findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);
        textEdit = (EditText) findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        // Caps input at 40 characters and also applies a filter built by CryptoUtils.
        textEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40), CryptoUtils.createInputFilter()});
        textEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the keyboard and drops focus; returning true consumes
                // the action.
                InteractionHelpers.hideKeyboard(textEdit);
                textEdit.clearFocus();
                return true;
            }
        });

        final EditText editText = textEdit;
        // Wraps a text watcher in an Observable, so every afterTextChanged emits the whole current
        // text.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                editText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        emitter.onNext(text);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<String>() {
            // Runs for each emission before the debounce, so the preview follows every keystroke.
            // The subtext kept is the current item's subtext.
            public void accept(@NonNull String text) throws Exception {
                if (stampPickerItem != null) {
                    String subject = text.trim();
                    updateStampItem(subject, stampPickerItem.getSubtext());
                }
            }
        }).debounce(200L, TimeUnit.MILLISECONDS).subscribe(new Consumer<String>() {
            // Runs only after 200 ms without typing, so typing "AB" quickly redraws twice but
            // shows or hides the button once.
            public void accept(@NonNull String text) throws Exception {
                setFabVisible(text.trim(), true);
            }
        });

        textEdit.setTextColor(textColor);
        textEdit.setHintTextColor(hintColor);

        LinearLayout container = (LinearLayout) findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);

        // Built in code and inserted as the container's second child, at index 1.
        colorPicker = new ColorPickerView(getContext(), AnnotationUtils.annotationColorPalette, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (stampPickerItem != null && stampPickerItem.getTextColor() != null) {
            colorPicker.setSelectedColor(stampPickerItem.getTextColor());
        }
        colorPicker.setShowSelectionIndicator(true);
        colorPicker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerView picker, @ColorInt int color) {
                // Color picks before setCustomStamp are ignored because no annotation exists yet.
                // Otherwise the new color is stored on the annotation, and updateStampItem reads
                // it back into the item.
                if (stampAnnotation == null) {
                    return;
                }
                stampAnnotation.setColor(color);
                String subject = textEdit.getText().toString().trim();
                updateStampItem(subject, stampPickerItem.getSubtext());
            }
        });
        LinearLayout.LayoutParams regularParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 16 dp margins on the left, top and right, and none at the bottom.
        int sides = ViewUtils.dpToPx(getContext(), 16);
        regularParams.setMargins(sides, sides, sides, 0);
        colorPicker.setLayoutParams(regularParams);
        container.addView(colorPicker, 1);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Extra bottom padding on pre-Lollipop devices.
            container.setPadding(0, 0, 0, ViewUtils.dpToPx(getContext(), 108));
        }

        dateSwitch = (Switch)findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Both switches start on, so the default subtext carries both date and time.
        dateSwitch.setChecked(true);
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle recomputes the date subtext through refreshStampPreview.
                refreshStampPreview();
            }
        });
        setSwitchTextColor(dateSwitch, textColor);

        timeSwitch = (Switch)findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshStampPreview();
            }
        });
        setSwitchTextColor(timeSwitch, textColor);

        floatingButton = (FloatingActionButton) findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        floatingButton.setBackgroundTintList(ColorStateList.valueOf(iconBackgroundColor));
        floatingButton.setImageDrawable(doneDrawable);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when there is a listener, an item and a non-empty localized
                // subject.
                if (listener != null && stampPickerItem != null &&
                        !TextUtils.isEmpty(stampPickerItem.getLocalizedSubject())) {
                    listener.onCustomStampSubmitted(stampPickerItem.mutate());
                }
            }
        });

        // Sets the button's starting state without animation; with empty text it is hidden.
        setFabVisible(textEdit.getText().toString().trim(), false);
        refreshStampPreview();
    }

    /**
     * Acts only when the current visibility differs from the target, so repeated calls with the
     * same text don't restart an animation. A null or empty text hides the button. The animated
     * path runs a StampAnimation through a Completable subscribed on the main thread. The direct
     * path cancels any running animation and sets the visibility at once.
     */
    private void setFabVisible(@Nullable String text, boolean animate) {
        if (TextUtils.isEmpty(text)) {
            if (floatingButton.getVisibility() != GONE) {
                if (animate) {
                    Completable.create(new StampAnimation(floatingButton, StampAnimation.AnimationType.HIDE, 100L)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                } else {
                    floatingButton.clearAnimation();
                    floatingButton.setVisibility(GONE);
                }
            }
        } else if (floatingButton.getVisibility() != VISIBLE) {
            if (animate) {
                Completable.create(new StampAnimation(floatingButton, StampAnimation.AnimationType.SHOW, 100L)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            } else {
                floatingButton.clearAnimation();
                floatingButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Does nothing until an item exists. It rebuilds the subtext from the switches, so
     * updateStampItem replaces the item, then redraws from the new item.
     */
    private void refreshStampPreview() {
        if (stampPickerItem == null) {
            return;
        }

        String date = getDate();
        updateStampItem(stampPickerItem.getLocalizedSubject(), date);

        StampDrawable stampDrawable = this.buildStampDrawable(stampPickerItem.getLocalizedSubject(), stampPickerItem.getSubtext(), false);
        this.stampImageView.setImageDrawable(stampDrawable);
    }

    private static void setSwitchTextColor(Switch switchItem, @ColorInt int color) {
        // The enabled state and every other state map to the same color, so the text color is the
        // same whether the switch is enabled or not.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_enabled}, // enabled
                        EMPTY_STATE_SET, // any other state
                },
                new int[] {
                        color,
                        color
                }
        );
        switchItem.setTextColor(colorStateList);
    }

    /**
     * Builds a new CUSTOM item from the subject and subtext. It keeps the previous item's default
     * PDF width and height and takes its text color from the annotation. If either the item or the
     * annotation is null, the item becomes null. buildStampDrawable then returns null, and the
     * preview is cleared.
     */
    private void updateStampItem(@Nullable String subject, @Nullable String subText) {
        this.stampPickerItem = stampPickerItem != null && stampAnnotation != null ? StampPickerItem.fromPredefinedType(this.getContext(), PredefinedStampType.CUSTOM).withLocalizedSubject(subject).withSubtext(subText).withSize(stampPickerItem.getDefaultPdfWidth(), stampPickerItem.getDefaultPdfHeight()).withTextColor(stampAnnotation.getColor()).build() : null;
        StampDrawable stampDrawable = this.buildStampDrawable(subject, subText, false);
        this.stampImageView.setImageDrawable(stampDrawable);
    }

    /**
     * Returns null without an item. It creates the annotation only on first use or when reset is
     * true; otherwise it reuses the annotation, which keeps the chosen color.
     */
    private StampDrawable buildStampDrawable(@Nullable String subject, @Nullable String subText, boolean reset) {
        if (stampPickerItem == null) {
            return null;
        }

        if (stampAnnotation == null || reset) {
            stampAnnotation = this.stampPickerItem.createStampAnnotation(0);
        }
        this.stampAnnotation.setLocalizedSubject(subject);
        this.stampAnnotation.setSubtext(subText);

        StampDrawable stampDrawable = new StampDrawable(this.getContext(), stampAnnotation);
        RectF boundingBox = this.stampAnnotation.getBoundingBox();
        // Sorting swaps the edges so that width() and height() are not negative.
        boundingBox.sort();
        // Treats the box's PDF units as dp: a 200 by 60 box at density 2 gives a 400 by 120 px
        // intrinsic size.
        stampDrawable.setIntrinsicSize((int)ViewUtils.dpToPxFloat(this.getContext(), boundingBox.width()), (int)ViewUtils.dpToPxFloat(this.getContext(), boundingBox.height()));
        return stampDrawable;
    }

    /**
     * Passing reset true discards the previous annotation, so the earlier color and text are
     * dropped. refreshStampPreview then turns the item into a CUSTOM build carrying the date
     * subtext. setText fires the text watcher, which updates the preview again. Setting the
     * switches to true triggers a refresh only for a switch that was off.
     */
    public void setCustomStamp(@NonNull StampPickerItem stampPickerItem) {
        this.stampPickerItem = stampPickerItem;

        if (stampPickerItem.getTextColor() != null) {
            colorPicker.setSelectedColor(stampPickerItem.getTextColor());
        }
        StampDrawable stampDrawable = this.buildStampDrawable(stampPickerItem.getLocalizedSubject(), stampPickerItem.getSubtext(), true);
        this.stampImageView.setImageDrawable(stampDrawable);
        this.refreshStampPreview();
        if (this.stampPickerItem != null && this.stampPickerItem.getLocalizedSubject() != null) {
            this.textEdit.setText(this.stampPickerItem.getLocalizedSubject().trim());
        }

        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);

        this.setFabVisible(this.textEdit.getText().toString().trim(), false);
    }

    /**
     * May return null, and reflects the latest edits, since every change replaces the item.
     */
    public StampPickerItem getCustomStamp() {
        return stampPickerItem;
    }

    /**
     * Covers all four switch combinations: neither gives null, one gives only the date or only the
     * time, and both give the combined date and time.
     */
    @Nullable
    private String getDate() {
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return null;
        }
        if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return DateFormatter.getDateString(getContext());
        }
        if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
            return DateFormatter.getTimeString(getContext());
        }
        return DateFormatter.getDateTimeString(getContext());
    }

    public boolean getDateSwitchState() {
        return dateSwitch.isChecked();
    }

    public boolean getTimeSwitchState() {
        return timeSwitch.isChecked();
    }

    public void setDateSwitchState(boolean isChecked) {
        dateSwitch.setChecked(isChecked);
    }

    public void setTimeSwitchState(boolean isChecked) {
        timeSwitch.setChecked(isChecked);
    }

    public interface CustomStampListener {
        void onCustomStampSubmitted(@NonNull StampPickerItem stampPickerItem);
    }
}
