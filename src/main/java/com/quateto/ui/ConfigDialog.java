/*
 * Builds a dialog in code with three labelled sliders for width, height and inference steps, plus
 * a Save button. Each slider stores an offset from its minimum: width and height add 512 to the
 * progress and steps add 1, and the label listeners and the Save handler all apply the same
 * offset. The three fields stay at zero until Save is pressed. Save copies the slider values into
 * them and dismisses the dialog, so the getters return real values only after that, and closing
 * the dialog any other way leaves them at zero.
 */
package com.quateto.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quateto.Utils;

public class ConfigDialog extends Dialog {
    /**
     * Written only by the Save handler, like the two fields below, so it reads 0 until Save has
     * been pressed.
     */
    private int width;
    private int height;
    private int inferenceSteps;


    public ConfigDialog(Context context) {
        super(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView txtWidth = new TextView(context);
        SeekBar seekBarWidth = new SeekBar(context);
        seekBarWidth.setMax(512); // les valeurs vont de 512 à 1024, car la première valeur sera ajoutée après.
        linearLayout.setPadding(Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20));
        linearLayout.addView(txtWidth);
        linearLayout.addView(seekBarWidth);

        // At this point the progress is still 0, so the label starts as "Width: 512".
        txtWidth.setText("Width: " + (512 + seekBarWidth.getProgress()));
        seekBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step with the slider; a progress of 256 shows "Width: 768".
                txtWidth.setText("Width: " + (512 + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        SeekBar seekBarHeight = new SeekBar(context);
        TextView txtHeight = new TextView(context);
        // Set before setMax, while progress is 0, so the label starts as "Height: 512".
        txtHeight.setText("Height: " + (512 + seekBarHeight.getProgress()));
        linearLayout.addView(txtHeight);
        seekBarHeight.setMax(512); // les valeurs vont de 512 à 1024, car la première valeur sera ajoutée après.
        linearLayout.addView(seekBarHeight);


        seekBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtHeight.setText("Height: " + (512 + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        TextView txtInferenceSteps = new TextView(context);
        SeekBar seekBarInferenceSteps = new SeekBar(context);
        seekBarInferenceSteps.setMax(49); // les valeurs vont de 1 à 50, car la première valeur sera ajoutée après.
        seekBarInferenceSteps.setProgress(19); // la valeur de défaut est définie à 20
        linearLayout.addView(txtInferenceSteps);
        linearLayout.addView(seekBarInferenceSteps);

        // With the default progress of 19, the label starts as "Inference Steps: 20".
        txtInferenceSteps.setText("Inference Steps: " + (1 + seekBarInferenceSteps.getProgress()));
        seekBarInferenceSteps.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtInferenceSteps.setText("Inference Steps: " + (1 + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button saveButton = new Button(context);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the sliders at click time with the same offsets as the labels; for
                // example, a height progress of 128 stores 640 and a steps progress of 0 stores 1.
                width = 512 + seekBarWidth.getProgress();
                height = 512 + seekBarHeight.getProgress();
                inferenceSteps = 1 + seekBarInferenceSteps.getProgress();

                // Dismissing after the assignments means a dismiss listener already sees the saved
                // values.
                ConfigDialog.this.dismiss();
            }
        });
        linearLayout.addView(saveButton);
        setContentView(linearLayout);
    }

    /**
     * Returns 0 unless Save was pressed.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getInferenceSteps() {
        return inferenceSteps;
    }
}
