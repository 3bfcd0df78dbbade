// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of model objects. Unmanaged it is a plain list; managed it reads and writes the row
 * indices of a link-list cell and hands out proxies for the linked rows.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> unmanagedList;
    private final Class<E> clazz;
    private final LinkView linkView;
    private final Realm realm;

    public RealmList() {
        this.unmanagedList = new ArrayList<E>();
        this.clazz = null;
        this.linkView = null;
        this.realm = null;
    }

    RealmList(Class<E> clazz, LinkView linkView, Realm realm) {
        this.unmanagedList = null;
        this.clazz = clazz;
        this.linkView = linkView;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        if (linkView == null) {
            return unmanagedList.get(location);
        }
        return realm.get(clazz, linkView.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        if (linkView == null) {
            return unmanagedList.size();
        }
        return (int) linkView.size();
    }

    /**
     * Also backs add(E). A managed list takes managed objects of its target table.
     */
    @Override
    public void add(int location, E object) {
        // A null element is accepted here, unlike Realm, which rejects null with
        // IllegalArgumentException.
        if (linkView == null) {
            unmanagedList.add(location, object);
        } else {
            linkView.insert(location, object.row.getIndex());
        }
        modCount++;
    }

    /**
     * On a managed list only the link is removed; the linked row stays in its table.
     */
    @Override
    public E remove(int location) {
        if (linkView == null) {
            modCount++;
            return unmanagedList.remove(location);
        }
        E old = get(location);
        linkView.remove(location);
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        if (linkView == null) {
            unmanagedList.clear();
        } else {
            linkView.clear();
        }
        modCount++;
    }
}
