/*
 * Sits at the head of the chain and rewrites only the three text properties. Each text is resolved
 * through the rest of the chain and then passed through UiTextEnricher to substitute placeholders.
 * Every other property passes through unchanged.
 */
package tv.belsario.ui.config.source;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class TextEnrichingUiConfigSource extends DelegatingUiConfigSource {

    @NonNull
    private final UiTextEnricher textEnricher;

    public TextEnrichingUiConfigSource(@Nullable UiConfigSource next,
                                       @NonNull Context context) {
        super(next);
        // One enricher is built per source and reused for every text read.
        this.textEnricher = new UiTextEnricher(context);
    }

    @Override
    @NonNull
    public String getCastIconText() {
        // Enrichment runs after the whole chain has resolved the text, so cloud and default texts
        // are treated alike.
        return textEnricher.enrich(super.getCastIconText());
    }

    @Override
    @NonNull
    public String getSmartPlayCardText() {
        return textEnricher.enrich(super.getSmartPlayCardText());
    }

    @Override
    @NonNull
    public String getSmartPlayCardSubText() {
        return textEnricher.enrich(super.getSmartPlayCardSubText());
    }
}
