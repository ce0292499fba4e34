// Stand-in for the Fyber Marketplace (Inneractive) SDK's content controller base, under the obfuscated name that the
// adapter writes (com.fyber:marketplace-sdk; the one version Maven Central serves lacks members the adapters call, see
// README): it holds the content's events listener.
package com.fyber.inneractive.sdk.flow;

public class q<L> {
    private L listener;

    public void setEventsListener(L listener) {
        this.listener = listener;
    }

    public L getEventsListener() {
        return listener;
    }
}
