package recordadapter;

import android.animation.AnimatorListenerAdapter;

//    Animator使用的标配
class NoOpAnimatorListener extends AnimatorListenerAdapter {
}
