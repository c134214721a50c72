// Stand-in for the Firebase Cloud Firestore library (com.google.firebase:firebase-firestore),
// written for this app's host: an in-memory, process-wide document store.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseFirestore instance;

    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<EventListener<QuerySnapshot>>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, Objects.requireNonNull(path, "path"));
    }

    String insert(String path, Map<String, Object> fields) {
        String id;
        synchronized (this) {
            LinkedHashMap<String, Map<String, Object>> documents = documents(path);
            do {
                StringBuilder b = new StringBuilder(20);
                for (int i = 0; i < 20; i++) {
                    b.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
                }
                id = b.toString();
            } while (documents.containsKey(id));
            documents.put(id, fields);
        }
        notifyListeners(path);
        return id;
    }

    void put(String path, String id, Map<String, Object> fields) {
        synchronized (this) {
            documents(path).put(id, fields);
        }
        notifyListeners(path);
    }

    void remove(String path, String id) {
        boolean removed;
        synchronized (this) {
            removed = documents(path).remove(id) != null;
        }
        if (removed) {
            notifyListeners(path);
        }
    }

    ListenerRegistration addListener(String path, EventListener<QuerySnapshot> listener) {
        Objects.requireNonNull(listener, "listener");
        QuerySnapshot snapshot;
        synchronized (this) {
            listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
            snapshot = snapshot(path);
        }
        deliver(path, listener, snapshot);
        return () -> {
            synchronized (this) {
                listeners.get(path).remove(listener);
            }
        };
    }

    private void notifyListeners(String path) {
        List<EventListener<QuerySnapshot>> targets;
        QuerySnapshot snapshot;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
            snapshot = snapshot(path);
        }
        for (EventListener<QuerySnapshot> listener : targets) {
            deliver(path, listener, snapshot);
        }
    }

    private LinkedHashMap<String, Map<String, Object>> documents(String path) {
        return collections.computeIfAbsent(path, k -> new LinkedHashMap<>());
    }

    private QuerySnapshot snapshot(String path) {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        // Insertion order, whereas the library orders a collection query by document id.
        for (Map.Entry<String, Map<String, Object>> e : documents(path).entrySet()) {
            documents.add(new QueryDocumentSnapshot(e.getKey(), new TreeMap<>(e.getValue())));
        }
        return new QuerySnapshot(documents);
    }

    /** Events still on their way when the listener is removed are dropped. */
    private void deliver(String path, EventListener<QuerySnapshot> listener, QuerySnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!listeners.get(path).contains(listener)) {
                    return;
                }
            }
            listener.onEvent(snapshot, null);
        });
    }

    static Map<String, Object> toFields(Object data) {
        Objects.requireNonNull(data, "data");
        Map<String, Object> fields = new TreeMap<>();
        // Only public getters are read, and their values are stored as returned; the library's
        // mapper also reads public fields and turns nested objects into maps.
        for (Method m : data.getClass().getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                    || name.equals("getClass")) {
                continue;
            }
            String field;
            if (name.startsWith("get") && name.length() > 3 && m.getReturnType() != void.class) {
                field = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                field = name.substring(2);
            } else {
                continue;
            }
            try {
                fields.put(Character.toLowerCase(field.charAt(0)) + field.substring(1), m.invoke(data));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + name + " of " + data.getClass(), e);
            }
        }
        return fields;
    }

    static <T> T toObject(Map<String, Object> fields, Class<T> type) {
        T object;
        try {
            // Requires a public constructor; the library's mapper also uses a non-public
            // no-argument one.
            object = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " has no public no-argument constructor", e);
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object value = e.getValue();
            String key = e.getKey();
            if (value == null || key.isEmpty()) {
                continue;
            }
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method m : type.getMethods()) {
                if (!m.getName().equals(setter) || m.getParameterCount() != 1
                        || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                // Values reach setters unconverted, so a setter runs only if its parameter type
                // accepts the stored object; the library converts numbers and maps to the declared
                // type.
                if (m.getParameterTypes()[0].isInstance(value)) {
                    try {
                        m.invoke(object, value);
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalArgumentException("Could not call " + setter + " of " + type, ex);
                    }
                    break;
                }
            }
        }
        return object;
    }
}
