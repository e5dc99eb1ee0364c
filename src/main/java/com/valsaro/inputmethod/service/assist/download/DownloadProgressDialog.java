/*
 * Shows download progress in an AlertDialog whose layout is chosen by mode when onCreate runs:
 * mode 0 uses a plain bar with a message line, and mode 1 adds a byte-count label and a percent
 * label. Setters called before onCreate find no progress bar and keep their values in fields,
 * which onCreate then pushes onto the bar; after that, setters write to the bar directly. In mode
 * 1 each change to the bar calls scheduleUpdate, which posts a message to a handler that redraws
 * both labels from the bar's own progress and max. mode must be set before the dialog is created,
 * because onCreate reads it only once.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputx.R;

import java.text.NumberFormat;

/**
 * 下载期间显示的对话框，进度条
 */
public class DownloadProgressDialog extends AlertDialog {
    private static final String TAG = "f";

    boolean indeterminate;

    ProgressBar progressBar;

    private TextView messageView;
    private TextView numberView;
    private TextView percentView;

    private Handler handler;
    private int max;
    private int progress;
    private int secondaryProgress;
    private int progressIncrement;
    private int secondaryIncrement;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence pendingMessage;
    private boolean started;
    // 0: 普通进度样式，1: 带数字和百分比的下载进度样式
    int mode = 0;

    /**
     * Set in the constructor to show whole percentages, so a ratio of 0.25 formats as 25%.
     */
    private NumberFormat percentFormat;

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar. This is the default.
     * @param context the parent context
     */
    public DownloadProgressDialog(Context context) {
        super(context);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * In mode 0 there are no labels to redraw, so nothing happens. In mode 1 at most one redraw is
     * pending at a time, so a burst of progress calls before the handler runs collapses into a
     * single label update.
     */
    private void scheduleUpdate() {
        if (mode != 1) {
            return;
        }
        // The handler is null until onCreate creates it, so calls made before that post nothing.
        Handler h = handler;
        if (h != null && !h.hasMessages(0)) {
            h.sendEmptyMessage(0);
        }
    }

    public final void setProgress(int value) {
        // Before onStart the value is only stored, and onCreate applies it. After onStop, calls
        // again only update the stored field.
        if (started) {
            progressBar.setProgress(value);
            scheduleUpdate();
        } else {
            progress = value;
        }
    }

    public final void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public final void setMax(int max) {
        // Unlike setProgress, this checks whether the bar exists rather than the started flag, so
        // once onCreate has run a new max reaches the bar even while the dialog is stopped.
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleUpdate();
        } else {
            this.max = max;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;

        if (mode == 1) {
            // new Handler() binds to the looper of the thread running onCreate, so label redraws
            // run on that thread; the handler exists only in mode 1.
            handler = new Handler() {
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    DebugLog.debug(TAG, "max = " + max + ",progress = " + progress);
                    double dprogress, dmax;
                    String strProgressNum;
                    char suffix;
                    // With max 0 the labels show an empty count and 0%, so no ratio is computed.
                    if (max == 0) {
                        strProgressNum = "";
                    } else {
                        // The unit is chosen by max: below 10 the labels show bytes, below 1048576
                        // kilobytes, otherwise megabytes. Example: progress 524288 with max
                        // 2097152 gives 0.50M/2.00M and 25%.
                        if (max < 10) {
                            suffix = 'B';
                            dprogress = progress;
                            dmax = max;
                        } else if (max < 1048576) {
                            suffix = 'K';
                            dprogress = progress / (double) 1024;
                            dmax = max / (double) 1024;
                        } else {
                            suffix = 'M';
                            dprogress = progress / (double) (1024 * 1024);
                            dmax = max / (double) (1024 * 1024);
                        }
                        strProgressNum = String
                                .format("%.2f" + suffix + "/%.2f" + suffix, dprogress, dmax);
                    }
                    numberView.setText(strProgressNum);
                    if (percentFormat != null) {
                        if (max == 0) {
                            percentView.setText("0%");
                        } else {
                            double percent = (double) progress / (double) max;
                            String percentString = percentFormat.format(percent);
                            SpannableString percentSpan = new SpannableString(percentString);
                            percentSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                                    percentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            percentView.setText(percentSpan);
                        }
                    } else {
                        percentView.setText("");
                    }
                }
            };
            view = inflater.inflate(R.layout.download_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            numberView = (TextView) view.findViewById(R.id.progress_number);
            percentView = (TextView) view.findViewById(R.id.progress_percent);
        } else {
            view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
        }

        // The view must be set before super.onCreate, which builds the AlertDialog content from
        // it.
        setView(view);
        // The bar is reset to 0/0 before the stored values are applied, and only stored values
        // above zero are replayed below.
        progressBar.setProgress(0);
        progressBar.setMax(0);

        // progressBar was assigned above, so setMax now writes to the bar and schedules a redraw.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            progressBar.setProgress(progress);
            scheduleUpdate();
        }
        if (secondaryProgress > 0) {
            if (progressBar != null) {
                progressBar.setSecondaryProgress(secondaryProgress);
                scheduleUpdate();
            } else {
                secondaryProgress = secondaryProgress;
            }
        }
        if (progressIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementProgressBy(progressIncrement);
                scheduleUpdate();
            } else {
                progressIncrement += progressIncrement;
            }
        }
        if (secondaryIncrement > 0) {
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(secondaryIncrement);
                scheduleUpdate();
            } else {
                secondaryIncrement += secondaryIncrement;
            }
        }
        if (progressDrawable != null) {
            if (progressBar != null) {
                progressBar.setProgressDrawable(progressDrawable);
            } else {
                progressDrawable = progressDrawable;
            }
        }
        if (indeterminateDrawable != null) {
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            } else {
                indeterminateDrawable = indeterminateDrawable;
            }
        }
        // A message set before creation is replayed here. In mode 1 it goes to the AlertDialog's
        // own message area.
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        setIndeterminate(indeterminate);
        // Forces one initial label redraw in mode 1, even when no stored value was positive.
        scheduleUpdate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setProgress forwards values to the bar only while this is true.
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // In mode 1 the message goes through AlertDialog's own message area. In mode 0 it is
            // written to the layout's TextView.
            if (mode == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }
}
