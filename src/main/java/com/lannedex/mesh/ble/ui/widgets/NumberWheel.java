/*
 * Two-wheel number picker with a separator text between the wheels. Each wheel is backed by a
 * NumberAdapter over an inclusive min..max range and shows its values zero-padded to two digits.
 * The wheels work in zero-based item positions, so every getter, setter and change callback
 * converts between position and value by adding or subtracting that adapter's minNumber. A change
 * on either wheel reports the current values of both wheels to one listener.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 *
 * 时间 通用滚轮
 */
public class NumberWheel extends LinearLayout {
    private static final int NUMBER_VISIBLE_ITEMS = 3;

    private OnNumberWheelChangedListener numberChangedListener;
    private TextView tvDot;
    private WheelView leftWheel;
    private WheelView rightWheel;

    private NumberAdapter leftAdapter;
    private NumberAdapter rightAdapter;

    public NumberWheel(Context context) {
        super(context);
        initView();
    }

    public NumberWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumberWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both adapters must exist before setViewAdapter is called. Inflating with this as root
     * attaches the layout's children to this LinearLayout, which is why findViewById on the
     * returned view finds the wheels.
     */
    private void initView() {
        leftAdapter = new NumberAdapter();
        rightAdapter = new NumberAdapter();
        View view = View.inflate(getContext(), R.layout.view_number_wheel, this);
        leftWheel = (WheelView) view.findViewById(R.id.view_number_wheel_wvw_hour);
        leftWheel.setViewAdapter(leftAdapter);
        leftWheel.setVisibleItems(NUMBER_VISIBLE_ITEMS);
        leftWheel.setCyclic(false);
        // The changed wheel's new position comes in as newValue, while the other wheel's value is
        // read from its current item. For example, left min 0 and newValue 7 with right min 0 at
        // item 30 report (7, 30).
        leftWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (numberChangedListener != null) {
                    numberChangedListener.onChanged(NumberWheel.this, newValue + leftAdapter.minNumber, rightWheel.getCurrentItem() + rightAdapter.minNumber);
                }
            }
        });
        rightWheel = (WheelView) view.findViewById(R.id.view_number_wheel_wvw_minute);
        rightWheel.setViewAdapter(rightAdapter);
        rightWheel.setCyclic(false);
        rightWheel.setVisibleItems(NUMBER_VISIBLE_ITEMS);
        rightWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (numberChangedListener != null) {
                    numberChangedListener.onChanged(NumberWheel.this, leftWheel.getCurrentItem() + leftAdapter.minNumber, newValue + rightAdapter.minNumber);
                }
            }
        });
        tvDot = (TextView) view.findViewById(R.id.view_number_wheel_tv_dot);
    }

    /**
     * Shows or hides only the separator text; the wheels stay visible.
     */
    public void setVisible(boolean visible){
        tvDot.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Throws NumberFormatException when min > max. The wheel's current position is not moved, so
     * the value it stands for shifts with the new min. For example, position 2 reads as 2 under
     * 0..5 and as 7 after reset(5, 10).
     */
    public void resetLeftRegion(int min, int max) {
        leftAdapter.reset(min, max);
    }

    public void resetRightRegion(int min, int max) {
        rightAdapter.reset(min, max);
    }

    public void setLeftCircle(boolean isCycle) {
        leftWheel.setCyclic(isCycle);
    }

    public void setRightCircle(boolean isCycle) {
        rightWheel.setCyclic(isCycle);
    }

    /**
     * Scans the adapter's range for the value and selects its position. For range 5..10, number 8
     * gives position 3. A number outside the range keeps position 0, which selects the minimum.
     */
    public void setLeftNumber(int number) {
        int position = 0;
        for (int i = leftAdapter.minNumber; i <= leftAdapter.maxNumber; i++) {
            if (number == i) {
                position = i - leftAdapter.minNumber;
                break;
            }
        }
        leftWheel.setCurrentItem(position);
    }

    public void setRightNumber(int number) {
        int position = 0;
        for (int i = rightAdapter.minNumber; i <= rightAdapter.maxNumber; i++) {
            if (number == i) {
                position = i - rightAdapter.minNumber;
                break;
            }
        }
        rightWheel.setCurrentItem(position);
    }

    /**
     * Converts the wheel position back to a value. For example, position 3 with min 5 gives 8.
     */
    public int getLeftNumber() {
        return leftWheel.getCurrentItem() + leftAdapter.minNumber;
    }

    public int getRightNumber() {
        return rightWheel.getCurrentItem() + rightAdapter.minNumber;
    }

    /**
     * Only one listener is kept, and setting a new one replaces it. Passing null stops all change
     * reports.
     */
    public void setOnNumberWheelChangedListener(OnNumberWheelChangedListener listener) {
        this.numberChangedListener = listener;
    }

    /**
     * Maps item index i to the value i + minNumber. The no-argument constructor covers 0..5, which
     * is six items.
     */
    class NumberAdapter implements WheelViewAdapter {
        private int minNumber;
        private int maxNumber;

        NumberAdapter() {
            this(0, 5);
        }

        NumberAdapter(int minNumber, int maxNumber) {
            this.minNumber = minNumber;
            this.maxNumber = maxNumber;
        }

        /**
         * The check comes before any assignment, so a rejected call leaves the old range in place.
         * min equal to max is allowed and gives a single item.
         */
        public void reset(int minNumber, int maxNumber) {
            if (minNumber > maxNumber) {
                throw new NumberFormatException("min above max");
            }
            this.minNumber = minNumber;
            this.maxNumber = maxNumber;
        }

        /**
         * Reuses the passed view and its tagged ViewHolder when possible. The value is formatted
         * with %02d in the default locale: index 3 with min 5 shows 08, -3 shows -3 and 123 shows
         * 123.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.adapter_alarm_hour, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(String.format(Locale.getDefault(), "%02d", index + minNumber));
            return convertView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive at both ends, so 0..5 gives 6 items and 7..7 gives 1.
            return maxNumber - minNumber + 1;
        }

        /**
         * Observers are not stored, so this adapter sends no change notifications. reset only
         * affects later getItem and getItemsCount calls.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        class ViewHolder {
            @Bind(R.id.adapter_alarm_hour_text)
            TextView name;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * left and right are values, meaning wheel position plus that wheel's minNumber, not raw
     * positions.
     */
    public interface OnNumberWheelChangedListener {
        void onChanged(NumberWheel ew, int left, int right);
    }
}
