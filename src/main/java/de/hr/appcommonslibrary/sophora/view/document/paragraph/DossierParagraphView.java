/*
 * Renders a dossier teaser inside a document as a title, an optional image and a coloured label.
 * Setup runs once from the constructor: views are looked up, a listener is attached to the
 * container, and then the teaser's data is bound.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.DossierTeaser;
import de.hr.appcommonslibrary.sophora.view.label.LabelMapper;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

public class DossierParagraphView extends LayoutRessourceView {

    private DossierTeaser dossierTeaser;

    private FrameLayout container;
    private ImageView teaserImageView;
    private TextView titleTextView;
    private TextView label;

    public DossierParagraphView(Context context, DossierTeaser dossierTeaser) {
        super(context);
        this.dossierTeaser = dossierTeaser;
        init();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_dossier_paragraph;
    }

    private void init() {
        initLayout();
        initClickListener();
        // Binding must follow initLayout because it writes into the views found there.
        bindData(dossierTeaser);
    }

    private void initLayout() {
        container = findViewById(R.id.container);
        teaserImageView = findViewById(R.id.teaserImageView);
        titleTextView = findViewById(R.id.titleTextView);
        label = findViewById(R.id.label);
    }

    private void initClickListener() {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void bindData(DossierTeaser teaserBase) {
        titleTextView.setText(teaserBase.getTitle());

        // Without an image the loader is not called, and the image view keeps the height the
        // layout gives it.
        if (teaserBase.getImage() != null) {
            ImageLoader.load(getContext(), teaserBase.getImage().getMediumImageUrl(), teaserImageView, new ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    // After a successful load the height switches to WRAP_CONTENT, so the view
                    // takes the loaded image's height.
                    teaserImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                @Override
                public void onError() {
                }
            });
        }
        // The label's colour and text both come from LabelMapper for the same teaser.
        this.label.setBackgroundColor(LabelMapper.getColor(getContext(), teaserBase));
        this.label.setText(LabelMapper.getLabelDisplayString(teaserBase));
    }
}
