package miretra;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d;

import java.util.ArrayList;

/**
 * On API 21 state changes are applied by hand in i(); newer versions use a StateListAnimator built
 * in j().
 */
public final class ElevatedFabImpl extends d {

    public StateListAnimator stateListAnimator;


	public ElevatedFabImpl(FloatingActionButton fab, FloatingActionButton.b_2 delegate) {
		super(fab, delegate);
	}


	@Override
	public final float e() {
		return q.getElevation();
	}

	@Override
	public final void h() {
		n();
		throw null;
	}


	public final boolean isSizeRestricted() {
		// Same test that f() uses to pick non-zero padding.
		return ((FloatingActionButton.b_2) r).this$0.l || (b && q.getSizeDimension() < 0);
	}

	
	@Override
	public final void f(Rect rect) {
		if (((FloatingActionButton.b_2) r).this$0.l) {
			super.f(rect);
		} else if (b && q.getSizeDimension() < 0) {
			// Padding is half the magnitude of a negative size, e.g. -48 gives 24 on each side.
			int padding = (0 - q.getSizeDimension()) / 2;
			rect.set(padding, padding, padding, padding);
		} else {
			rect.set(0, 0, 0, 0);
		}
	}

	
	@Override
	public final void j(float elevation, float translationZ, float primaryTranslationZ) {
        if (Build.VERSION.SDK_INT == 21) {
            q.refreshDrawableState();
        } else {
            // Rebuild only while q still holds the animator installed here, so one set from
            // elsewhere is left alone.
            if (q.getStateListAnimator() == stateListAnimator) {
                StateListAnimator stateListAnimator1 = new StateListAnimator();
                // A StateListAnimator uses the first state entry that matches, so the order of C
                // to H sets priority.
                stateListAnimator1.addState(
                    d.C, buildStateAnimator(elevation, primaryTranslationZ));
                stateListAnimator1.addState(
                    d.D, buildStateAnimator(elevation, translationZ));
                stateListAnimator1.addState(
                    d.E, buildStateAnimator(elevation, translationZ));
                stateListAnimator1.addState(
                    d.F, buildStateAnimator(elevation, translationZ));
                // For G: elevation jumps at once, then translationZ eases to zero over 100 ms.
                AnimatorSet animatorSet = new AnimatorSet();
                ArrayList animatorList = new ArrayList();
                animatorList.add(ObjectAnimator.ofFloat(q, "elevation", elevation).setDuration(0L));
                // On API 22 to 24 translationZ is first held at its current value for 100 ms
                // before it drops.
                if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                    animatorList.add(ObjectAnimator.ofFloat(q, View.TRANSLATION_Z, q.getTranslationZ()).setDuration(100L));
                }
                animatorList.add(ObjectAnimator.ofFloat(q, View.TRANSLATION_Z, 0.0F).setDuration(100L));
                animatorSet.playSequentially((Animator[]) animatorList.toArray(new Animator[0]));
                animatorSet.setInterpolator(d.x);
                stateListAnimator1.addState(
                    d.G, animatorSet);
                stateListAnimator1.addState(
                    d.H, buildStateAnimator(0.0f, 0.0f));
                stateListAnimator = stateListAnimator1;
                q.setStateListAnimator(stateListAnimator1);
            }
        }
        if (isSizeRestricted()) {
            n();
            throw null;
        }
	}


    @Override
    public final void i(int[] iArr) {
        // Only API 21 needs this; later versions get the same values from the StateListAnimator.
        if (Build.VERSION.SDK_INT == 21) {
            if (q.isEnabled()) {
                q.setElevation(d_3);
                // Pressed takes priority over focused or hovered; a disabled view gets no
                // elevation or translationZ.
                if (q.isPressed()) {
                    q.setTranslationZ(f);
                } else if (q.isFocused() || q.isHovered()) {
                    q.setTranslationZ(e);
                } else {
                    q.setTranslationZ(0.0f);
                }
            } else {
                q.setElevation(0.0f);
                q.setTranslationZ(0.0f);
            }
        }
    }


	@Override
	public final void g() {}

	@Override
	public final void l() {}

    @Override
    public final void m() {}


    public final AnimatorSet buildStateAnimator(float elevationValue, float zValue) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Elevation snaps with a 0 ms duration while translationZ animates over 100 ms alongside
        // it.
        animatorSet.play(ObjectAnimator.ofFloat(q, "elevation", elevationValue).setDuration(0))
                .with(ObjectAnimator.ofFloat(q, View.TRANSLATION_Z, zValue).setDuration(100));
        animatorSet.setInterpolator(x);
        return animatorSet;
    }

}
