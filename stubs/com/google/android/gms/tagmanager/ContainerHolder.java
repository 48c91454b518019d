// Stand-in for Google Tag Manager's container holder.
package com.google.android.gms.tagmanager;

public class ContainerHolder {
    final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
