package countdown;

import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Counts down to the next word game, ticking the remaining milliseconds every second. */
public class CountDownViewModel extends ViewModel {

    private final MutableLiveData<Long> remainingTime = new MutableLiveData<>(0L);
    private final MutableLiveData<Boolean> finished = new MutableLiveData<>(false);
    private CountDownTimer timer;

    public LiveData<Long> remainingTime() {
        return remainingTime;
    }

    /** True once a countdown has run out; false again when it is stopped or started anew. */
    public LiveData<Boolean> finished() {
        return finished;
    }

    public void start(long millis) {
        // Stopping first keeps one timer at a time and resets finished to false.
        stop();
        remainingTime.setValue(millis);
        // CountDownTimer calls back on the looper of the thread that starts it. LiveData.setValue
        // needs the main thread, so start there.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime.setValue(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Dropping the finished timer means a later stop only resets finished.
                timer = null;
                remainingTime.setValue(0L);
                finished.setValue(true);
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Writes only on a change, so observers of false are not told again.
        if (Boolean.TRUE.equals(finished.getValue())) finished.setValue(false);
    }

    @Override
    protected void onCleared() {
        // Cancels the timer so it cannot outlive the ViewModel.
        stop();
    }
}
