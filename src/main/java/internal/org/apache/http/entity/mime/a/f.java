package internal.org.apache.http.entity.mime.a;

import internal.org.apache.http.entity.mime.d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps every header twice: in insertion order in a, and grouped per lowercased header.a() in b.
 * Every add or remove has to update both.
 */
public class f implements Iterable<d> {

    private final List<d> a;     // 头对象List
    private final Map<String, List<d>> b; // 头对象Map

    public f() {
        a = new LinkedList<d>();
        b = new HashMap<String, List<d>>();
    }

    public d a(String name) {
        if (null == name) {
            return null;
        }
        d header = null;
        // Locale.US keeps the lowercasing the same under any default locale. The Turkish locale,
        // for example, would map "I" differently.
        String key = name.toLowerCase(Locale.US);// b统一用小写的key
        List<d> list = b.get(key);
        if (list != null && !list.isEmpty()) {
            header = list.get(0);
        }
        return header;
    }

    public List<d> a() {
        // Returns a copy, so changes to it never reach this object.
        return new ArrayList<d>(a);
    }

    public void a(d header) {
        if (null == header) {
            return;
        }
        String key = header.a().toLowerCase(Locale.US);
        List<d> list = b.get(key);
        if (null == list) {
            list = new LinkedList<d>();
            b.put(key, list);
        }
        list.add(header);
        a.add(header);
    }

    public List<d> b(String name) {
        if (null == name) {
            return null;
        }
        String key = name.toLowerCase(Locale.US);
        List<d> list = b.get(key);
        if ((null == list) || (list.isEmpty())) {
            // An unknown or empty key gives an empty list. Only a null name gives null.
            return Collections.emptyList();
        } else {
            return new ArrayList<d>(list);
        }
    }

    // 如果同名的(忽略大小写)存在即替换,否则追加
    public void b(d header) {
        if (null == header) {
            return;
        }
        String key = header.a().toLowerCase(Locale.US);
        List<d> list = b.get(key);
        if ((null == list) || list.isEmpty()) {
            a(header);
            return;
        }
        // Keeps the existing list object in b and leaves only the new header in it.
        list.clear();
        list.add(header);
        // first records where the first matching header sat. Nothing before it is removed, so
        // after removal that index still marks the same slot.
        int first = -1;
        int i = 0;
        Iterator<d> iterator = a.iterator();
        while (iterator.hasNext()) {
            d hdr = iterator.next();
            if (hdr.a().equalsIgnoreCase(header.a())) {
                iterator.remove();
                if (first == -1) {
                    first = i;
                }
            }
            i++;
        }
        // The replacement takes the place of the first old match, not the end. b held a non-empty
        // list, so a match exists here.
        a.add(first,header);
    }

    public int c(String name) {
        if (name == null) {
            return 0;
        }
        String key = name.toLowerCase(Locale.US);
        List<d> list = b.remove(key);
        if ((null == list) || list.isEmpty()) {
            return 0;
        }
        a.removeAll(list);
        return list.size();
    }

    public Iterator<d> iterator() {
        // Iteration is read-only. Calling remove on this iterator throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(a).iterator();
    }

    @Override
    public String toString() {
        return a.toString();
    }

}
