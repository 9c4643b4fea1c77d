// Stand-in for Realm's io.realm.RealmQuery: builds a small tree of in-memory predicates over the
// objects' fields, read by reflection, and runs it against the in-memory Realm.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final Realm realm;
    private final Class<E> clazz;
    /** Open groups, innermost first; the last one is the query itself. */
    private final Deque<Group> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    /** The conditions of one group: an OR of terms, each an AND of conditions. */
    private static final class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>();
        boolean negateNext;

        Group() {
            terms.add(new ArrayList<Predicate<Object>>());
        }

        List<Predicate<Object>> last() {
            return terms.get(terms.size() - 1);
        }

        Predicate<Object> build(boolean root) {
            if (negateNext) {
                throw new IllegalStateException("not() must be followed by a condition or a group");
            }
            List<Predicate<Object>> any = new ArrayList<>();
            for (List<Predicate<Object>> term : terms) {
                if (term.isEmpty() && (!root || terms.size() > 1)) {
                    throw new IllegalStateException("Missing condition in group or after or()");
                }
                List<Predicate<Object>> all = new ArrayList<>(term);
                any.add(o -> all.stream().allMatch(p -> p.test(o)));
            }
            return o -> any.stream().anyMatch(p -> p.test(o));
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return value == null ? isNull(field) : text(field, value, casing, false, String::equals);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return same(field, value, Boolean.class, false);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return same(field, value, Number.class, false);
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return same(field, value, Number.class, false);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return same(field, value, Date.class, false);
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return notEqualTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value, Case casing) {
        return value == null ? isNotNull(field) : text(field, value, casing, true, String::equals);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return same(field, value, Boolean.class, true);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        return same(field, value, Number.class, true);
    }

    public RealmQuery<E> notEqualTo(String field, Double value) {
        return same(field, value, Number.class, true);
    }

    public RealmQuery<E> notEqualTo(String field, Date value) {
        return same(field, value, Date.class, true);
    }

    public RealmQuery<E> lessThan(String field, Long value) {
        return ordered(field, value, Number.class, r -> r < 0);
    }

    public RealmQuery<E> lessThan(String field, Double value) {
        return ordered(field, value, Number.class, r -> r < 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return ordered(field, value, Date.class, r -> r < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Long value) {
        return ordered(field, value, Number.class, r -> r <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Double value) {
        return ordered(field, value, Number.class, r -> r <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return ordered(field, value, Date.class, r -> r <= 0);
    }

    public RealmQuery<E> greaterThan(String field, Long value) {
        return ordered(field, value, Number.class, r -> r > 0);
    }

    public RealmQuery<E> greaterThan(String field, Double value) {
        return ordered(field, value, Number.class, r -> r > 0);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return ordered(field, value, Date.class, r -> r > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Long value) {
        return ordered(field, value, Number.class, r -> r >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Double value) {
        return ordered(field, value, Number.class, r -> r >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return ordered(field, value, Date.class, r -> r >= 0);
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return text(field, required(field, value), casing, false, String::startsWith);
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return endsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String field, String value, Case casing) {
        return text(field, required(field, value), casing, false, String::endsWith);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return text(field, required(field, value), casing, false, String::contains);
    }

    /** Through links, also true when a link on the way is null. */
    public RealmQuery<E> isNull(String field) {
        return leaf(field, null, true, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return leaf(field, null, false, v -> v != null);
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        if (group.last().isEmpty() || group.negateNext) {
            throw new IllegalStateException("or() must follow a condition");
        }
        group.terms.add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().negateNext = !groups.peek().negateNext;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        return add(groups.pop().build(false));
    }

    /** Fields may follow links but not lists. Nulls come first in ascending order. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0
                || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Sort needs as many field names as sort orders, at least one");
        }
        Comparator<Object> result = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            String[] path = resolve(fieldNames[i], null, false);
            int sign = sortOrders[i] == Sort.DESCENDING ? -1 : 1;
            result = result.thenComparing((a, b) -> sign * compareNullsFirst(follow(a, path), follow(b, path)));
        }
        order = result;
        return this;
    }

    public RealmResults<E> findAll() {
        return realm.track(new RealmResults<>(realm, clazz, condition(), order));
    }

    public E findFirst() {
        List<E> rows = realm.run(clazz, condition(), order);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private Predicate<Object> condition() {
        if (groups.size() > 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        return groups.peek().build(true);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        Group group = groups.peek();
        if (group.negateNext) {
            group.negateNext = false;
            condition = condition.negate();
        }
        group.last().add(condition);
        return this;
    }

    private RealmQuery<E> same(String field, Object value, Class<?> kind, boolean negate) {
        if (value == null) {
            return negate ? isNotNull(field) : isNull(field);
        }
        return leaf(field, kind, false, v -> (v != null && compare(v, value) == 0) != negate);
    }

    private RealmQuery<E> ordered(String field, Object value, Class<?> kind, IntPredicate accept) {
        required(field, value);
        return leaf(field, kind, false, v -> v != null && accept.test(compare(v, value)));
    }

    private RealmQuery<E> text(String field, String value, Case casing, boolean negate, BiPredicate<String, String> op) {
        boolean fold = casing == Case.INSENSITIVE;
        // Lower-casing with the root locale folds letters from all scripts in this stub. Realm's
        // Case.INSENSITIVE covers only Latin-1 characters.
        String wanted = fold ? value.toLowerCase(Locale.ROOT) : value;
        return leaf(field, String.class, false, v -> (v != null
                && op.test(fold ? ((String) v).toLowerCase(Locale.ROOT) : (String) v, wanted)) != negate);
    }

    private static <V> V required(String field, V value) {
        if (value == null) {
            throw new IllegalArgumentException("A non-null value is required for '" + field + "'");
        }
        return value;
    }

    private RealmQuery<E> leaf(String field, Class<?> kind, boolean nullLinkMatches, Predicate<Object> test) {
        String[] path = resolve(field, kind, true);
        return add(o -> matches(o, path, 0, nullLinkMatches, test));
    }

    /** A list on the path matches when any of its elements does. */
    private static boolean matches(Object object, String[] path, int index, boolean nullLinkMatches, Predicate<Object> test) {
        Object value = read(object, path[index]);
        boolean last = index == path.length - 1;
        if (value instanceof Collection) {
            for (Object element : ((Collection<?>) value).toArray()) {
                if (last ? test.test(element)
                        : element != null && matches(element, path, index + 1, nullLinkMatches, test)) {
                    return true;
                }
            }
            return false;
        }
        if (last) {
            return test.test(value);
        }
        return value == null ? nullLinkMatches : matches(value, path, index + 1, nullLinkMatches, test);
    }

    private static Object follow(Object object, String[] path) {
        for (String name : path) {
            if (object == null) {
                return null;
            }
            object = read(object, name);
        }
        return object;
    }

    /** Checks the path against the declared field types, and the value kind against the last field. */
    private String[] resolve(String field, Class<?> kind, boolean listsAllowed) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required");
        }
        String[] path = field.split("\\.", -1);
        Class<?> type = clazz;
        for (int i = 0; i < path.length; i++) {
            if (i > 0 && !RealmObject.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("'" + path[i - 1] + "' in '" + field + "' is not a link");
            }
            Field f = fields(type).get(path[i]);
            if (f == null) {
                throw new IllegalArgumentException("Field '" + path[i] + "' does not exist in " + type.getSimpleName());
            }
            type = f.getType();
            if (Collection.class.isAssignableFrom(type)) {
                if (!listsAllowed) {
                    throw new IllegalArgumentException("Cannot sort on '" + field + "', which goes through a list");
                }
                Type generic = f.getGenericType();
                Type element = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
                type = element instanceof Class ? (Class<?>) element : Object.class;
            }
        }
        Class<?> boxed = type == boolean.class ? Boolean.class : type.isPrimitive() ? Number.class : type;
        if (kind != null && type != Object.class && !kind.isAssignableFrom(boxed)) {
            throw new IllegalArgumentException("Field '" + field + "' is not a " + kind.getSimpleName());
        }
        return path;
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    /** Numbers compare by value whatever their boxed type; everything else by compareTo. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (integral(x) && integral(y)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static boolean integral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /** Instance fields of the class and its superclasses, any visibility, by name. */
    static Map<String, Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, c -> {
            Map<String, Field> result = new HashMap<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !result.containsKey(f.getName())) {
                        f.setAccessible(true);
                        result.put(f.getName(), f);
                    }
                }
            }
            return result;
        });
    }

    static Object read(Object object, String name) {
        Field f = fields(object.getClass()).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getSimpleName());
        }
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
