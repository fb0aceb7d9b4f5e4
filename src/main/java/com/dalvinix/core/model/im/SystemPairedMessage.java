/*
 * Paired-result system message of content type PAIRED, holding a Pair that round-trips through the
 * extra-property map under "pair".
 */
package com.dalvinix.core.model.im;

import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SystemPairedMessage extends SystemMessage {

    private Pair pair;

    public SystemPairedMessage() {
        super();
        this.setMessageContentType(MessageContentType.PAIRED);
    }

    @Override
    public Map<String, String> getExtraProperty() {
        Map<String, String> extra = super.getExtraProperty();
        // The key is written without a null check, so it is present even before setPair is called.
        extra.put("pair", Utils.json(pair));
        return extra;
    }

    public Pair getPair() {
        return pair;
    }

    @Override
    protected void setExtraProperty(HashMap<String, String> extraProperty) {
        super.setExtraProperty(extraProperty);
        String p = extraProperty.get("pair");
        // A missing key leaves pair unchanged.
        if (p != null)
            pair = Utils.parse(p, Pair.class);
    }

    public void setPair(Pair pair) {
        this.pair = pair;
    }

}
