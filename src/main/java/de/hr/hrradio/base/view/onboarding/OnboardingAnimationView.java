/*
 * Base for onboarding pages that show a headline, a description and a Lottie animation. A subclass
 * passes the texts and the raw animation resource to the constructor. Through
 * getLottieValueCallbackPackages it also supplies the key paths whose animation values are
 * overridden. The constructor stores its arguments, then init looks up the views, fills them and
 * registers each callback package on the animation view.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.graphics.ColorFilter;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;

import java.util.List;

public abstract class OnboardingAnimationView extends LayoutRessourceView {

    private String headline;
    private String description;
    private int lottieAnimationRawResId;

    private TextView headlineTextView;
    private TextView descriptionTextView;
    private LottieAnimationView lottieAnimationView;

    public OnboardingAnimationView(Context context, String headline, String description, int lottieAnimationRawResId) {
        super(context);
        // Fields are set before init because each init step reads them.
        this.headline = headline;
        this.description = description;
        this.lottieAnimationRawResId = lottieAnimationRawResId;
        init();
    }

    private void init() {
        initLayout();
        initHeadlineTextView();
        initDescriptionTextView();
        initLottieAnimationView();
        initHighlightColorInAnimation();
    }

    private void initLayout() {
        headlineTextView = findViewById(R.id.headlineTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
    }

    private void initHeadlineTextView() {
        headlineTextView.setText(headline);
    }

    private void initDescriptionTextView() {
        descriptionTextView.setText(description);
    }

    private void initLottieAnimationView() {
        lottieAnimationView.setAnimation(lottieAnimationRawResId);
    }

    /**
     * init runs inside this class's constructor, so getLottieValueCallbackPackages is called
     * before the subclass's field initializers and constructor body have run. An implementation
     * must build its list without relying on subclass instance fields. An empty list adds no
     * callbacks; a null list throws NullPointerException in the loop.
     */
    private void initHighlightColorInAnimation() {
        for (LottieValueCallbackPackage lvcp : getLottieValueCallbackPackages()) {
            // colorFilter is passed as the property argument, which tells Lottie which value at
            // keyPath the callback replaces.
            lottieAnimationView.addValueCallback(
                    lvcp.keyPath,
                    lvcp.colorFilter,
                    lvcp.lottieValueCallback
            );
        }
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_onboarding_animation;
    }

    protected abstract List<LottieValueCallbackPackage> getLottieValueCallbackPackages();

    /**
     * Bundles the three arguments of one addValueCallback call; the registration loop reads the
     * fields directly rather than through these accessors.
     */
    public static class LottieValueCallbackPackage {
        private KeyPath keyPath;
        private ColorFilter colorFilter;
        private SimpleLottieValueCallback lottieValueCallback;

        public LottieValueCallbackPackage(KeyPath keyPath, ColorFilter colorFilter, SimpleLottieValueCallback lottieValueCallback) {
            this.keyPath = keyPath;
            this.colorFilter = colorFilter;
            this.lottieValueCallback = lottieValueCallback;
        }

        public KeyPath getKeyPath() {
            return keyPath;
        }

        public void setKeyPath(KeyPath keyPath) {
            this.keyPath = keyPath;
        }

        public ColorFilter getColorFilter() {
            return colorFilter;
        }

        public void setColorFilter(ColorFilter colorFilter) {
            this.colorFilter = colorFilter;
        }

        public SimpleLottieValueCallback getLottieValueCallback() {
            return lottieValueCallback;
        }

        public void setLottieValueCallback(SimpleLottieValueCallback lottieValueCallback) {
            this.lottieValueCallback = lottieValueCallback;
        }
    }
}
