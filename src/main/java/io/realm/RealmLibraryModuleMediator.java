/*
 * Routes Realm's generic persistence operations for the three model classes f, d and e to their
 * matching generated proxy classes. Every dispatch method resolves a Class and compares it against
 * f, d and e in that order. It then calls the static method of TGCUnusableRealmProxy,
 * TGCCustomRealmProxy or TGCMasterRealmProxy respectively, and any other class gets the exception
 * built by getMissingProxyClassException. Methods that take an object instead of a Class derive
 * the class from the instance, unwrapping managed proxies to their superclass. MODEL_CLASSES is
 * built once in the static initializer and shared read-only by every caller.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.lanrador.realm.d;
import jp.lanrador.realm.e;
import jp.lanrador.realm.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module annotation and the RealmProxyMediator base class let Realm use this mediator as the
 * registry for f, d and e.
 */
@RealmModule
class RealmLibraryModuleMediator extends RealmProxyMediator {
    /**
     * Holds the same three classes that every dispatch chain below accepts; if a class is added
     * here, each chain and getExpectedObjectSchemaInfoMap need a matching branch.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;

    RealmLibraryModuleMediator() {
    }

    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet(3);
        modelClasses.add(f.class);
        modelClasses.add(d.class);
        modelClasses.add(e.class);
        // Wrapping makes the set unmodifiable, so getModelClasses can return this one instance on
        // every call without callers being able to change it.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on each call, keyed by exactly the classes in MODEL_CLASSES, each paired
     * with the schema its proxy reports.
     */
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap(3);
        infoMap.put(f.class, TGCUnusableRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(d.class, TGCCustomRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(e.class, TGCMasterRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * checkClass runs before any comparison; a class that passes it but is not f, d or e still
     * falls through to the missing-proxy exception.
     */
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        this.checkClass(clazz);
        ColumnInfo columnInfo;
        if (clazz.equals(f.class)) {
            columnInfo = TGCUnusableRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(d.class)) {
            columnInfo = TGCCustomRealmProxy.createColumnInfo(schemaInfo);
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            columnInfo = TGCMasterRealmProxy.createColumnInfo(schemaInfo);
        }

        return columnInfo;
    }

    /**
     * Follows the same f, d, e chain as createColumnInfo, returning whatever name the matching
     * proxy reports.
     */
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        this.checkClass(clazz);
        String simpleClassName;
        if (clazz.equals(f.class)) {
            simpleClassName = TGCUnusableRealmProxy.getSimpleClassName();
        } else if (clazz.equals(d.class)) {
            simpleClassName = TGCCustomRealmProxy.getSimpleClassName();
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            simpleClassName = TGCMasterRealmProxy.getSimpleClassName();
        }

        return simpleClassName;
    }

    /**
     * The shared object context is filled before the proxy is constructed and cleared in the
     * finally block, so it holds realm, row and column info only while construction runs,
     * including when checkClass, the class test or the cast throws.
     */
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();

        Object proxy;
        try {
            objectContext.set((BaseRealm)baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            this.checkClass(clazz);
            // The negated nesting still tests f first, then d, then e, matching the order used by
            // the other methods.
            if (!clazz.equals(f.class)) {
                if (!clazz.equals(d.class)) {
                    if (!clazz.equals(e.class)) {
                        throw this.getMissingProxyClassException(clazz);
                    }

                    proxy = clazz.cast(new TGCMasterRealmProxy());
                } else {
                    proxy = clazz.cast(new TGCCustomRealmProxy());
                }
            } else {
                proxy = clazz.cast(new TGCUnusableRealmProxy());
            }
        } finally {
            objectContext.clear();
        }

        // clazz.cast has already verified the type at runtime, so this unchecked cast only
        // satisfies the generic return type.
        return (E) proxy;
    }

    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Unlike the Class-based methods, this one skips checkClass; a managed proxy such as a
     * TGCMasterRealmProxy resolves to its superclass, while an unmanaged object is used as its own
     * class.
     */
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Class clazz;
        if (obj instanceof RealmObjectProxy) {
            clazz = obj.getClass().getSuperclass();
        } else {
            clazz = obj.getClass();
        }

        Object copy;
        if (clazz.equals(f.class)) {
            copy = clazz.cast(TGCUnusableRealmProxy.copyOrUpdate(realm, (f)obj, update, cache));
        } else if (clazz.equals(d.class)) {
            copy = clazz.cast(TGCCustomRealmProxy.copyOrUpdate(realm, (d)obj, update, cache));
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            copy = clazz.cast(TGCMasterRealmProxy.copyOrUpdate(realm, (e)obj, update, cache));
        }

        return (E) copy;
    }

    /**
     * cache is handed to the proxy unchanged, so callers can share one map across several
     * single-object inserts.
     */
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class clazz;
        if (object instanceof RealmObjectProxy) {
            clazz = object.getClass().getSuperclass();
        } else {
            clazz = object.getClass();
        }

        if (clazz.equals(f.class)) {
            TGCUnusableRealmProxy.insert(realm, (f)object, cache);
        } else if (clazz.equals(d.class)) {
            TGCCustomRealmProxy.insert(realm, (d)object, cache);
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            TGCMasterRealmProxy.insert(realm, (e)object, cache);
        }

    }

    /**
     * An empty collection returns before the realm is touched. Otherwise the first object is
     * inserted on its own to learn its class, and the cache is presized to the collection's size.
     */
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator iterator = objects.iterator();
        HashMap cache = new HashMap(objects.size());

        RealmModel object;
        Class clazz;
        if (iterator.hasNext()) {
            object = (RealmModel)iterator.next();
            if (object instanceof RealmObjectProxy) {
                clazz = object.getClass().getSuperclass();
            } else {
                clazz = object.getClass();
            }

            if (clazz.equals(f.class)) {
                TGCUnusableRealmProxy.insert(realm, (f)object, cache);
            } else if (clazz.equals(d.class)) {
                TGCCustomRealmProxy.insert(realm, (d)object, cache);
            } else {
                if (!clazz.equals(e.class)) {
                    throw this.getMissingProxyClassException(clazz);
                }

                TGCMasterRealmProxy.insert(realm, (e)object, cache);
            }
        } else {
            return;
        }

        // The remaining objects are assumed to be of the same class as the first one
        if (iterator.hasNext()) {
            // The iterator has already been advanced past the first object, so for three e objects
            // the first goes through the single-object insert and TGCMasterRealmProxy receives an
            // iterator with two left.
            if (clazz.equals(f.class)) {
                TGCUnusableRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(d.class)) {
                TGCCustomRealmProxy.insert(realm, iterator, cache);
            } else {
                // Unreachable in practice, since the first object's class was already matched
                // above, but it keeps the chain uniform.
                if (!clazz.equals(e.class)) {
                    throw this.getMissingProxyClassException(clazz);
                }

                TGCMasterRealmProxy.insert(realm, iterator, cache);
            }
        }

    }

    /**
     * Same class resolution and cache pass-through as insert, but it calls each proxy's
     * insertOrUpdate.
     */
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class clazz;
        if (obj instanceof RealmObjectProxy) {
            clazz = obj.getClass().getSuperclass();
        } else {
            clazz = obj.getClass();
        }

        if (clazz.equals(f.class)) {
            TGCUnusableRealmProxy.insertOrUpdate(realm, (f)obj, cache);
        } else if (clazz.equals(d.class)) {
            TGCCustomRealmProxy.insertOrUpdate(realm, (d)obj, cache);
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            TGCMasterRealmProxy.insertOrUpdate(realm, (e)obj, cache);
        }

    }

    /**
     * Mirrors the collection insert: it returns on an empty collection, handles the first object
     * alone, then passes the partly consumed iterator and shared cache to the same proxy.
     */
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator iterator = objects.iterator();
        HashMap cache = new HashMap(objects.size());

        RealmModel object;
        Class clazz;
        if (iterator.hasNext()) {
            object = (RealmModel)iterator.next();
            if (object instanceof RealmObjectProxy) {
                clazz = object.getClass().getSuperclass();
            } else {
                clazz = object.getClass();
            }

            if (clazz.equals(f.class)) {
                TGCUnusableRealmProxy.insertOrUpdate(realm, (f)object, cache);
            } else if (clazz.equals(d.class)) {
                TGCCustomRealmProxy.insertOrUpdate(realm, (d)object, cache);
            } else {
                if (!clazz.equals(e.class)) {
                    throw this.getMissingProxyClassException(clazz);
                }

                TGCMasterRealmProxy.insertOrUpdate(realm, (e)object, cache);
            }
        } else {
            return;
        }

        // The remaining objects are assumed to be of the same class as the first one
        if (iterator.hasNext()) {
            // Dispatch reuses the class of the first object; the remaining elements are not
            // checked individually here.
            if (clazz.equals(f.class)) {
                TGCUnusableRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(d.class)) {
                TGCCustomRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else {
                if (!clazz.equals(e.class)) {
                    throw this.getMissingProxyClassException(clazz);
                }

                TGCMasterRealmProxy.insertOrUpdate(realm, iterator, cache);
            }
        }

    }

    /**
     * update is forwarded as is; the proxy's result is cast back to clazz, so a wrong type
     * surfaces as a ClassCastException here.
     */
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        this.checkClass(clazz);
        Object model;
        if (clazz.equals(f.class)) {
            model = clazz.cast(TGCUnusableRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(d.class)) {
            model = clazz.cast(TGCCustomRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            model = clazz.cast(TGCMasterRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }

        return (E) model;
    }

    /**
     * The proxy reads from reader directly, so the stream's position after this call depends on
     * how far the proxy consumed it.
     */
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        this.checkClass(clazz);
        Object model;
        if (clazz.equals(f.class)) {
            model = clazz.cast(TGCUnusableRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(d.class)) {
            model = clazz.cast(TGCCustomRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            model = clazz.cast(TGCMasterRealmProxy.createUsingJsonStream(realm, reader));
        }

        return (E) model;
    }

    /**
     * The class is always taken from getSuperclass, so the argument must be a proxy instance. A
     * plain model object would resolve to its parent class and end in the missing-proxy exception.
     */
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class clazz = realmObject.getClass().getSuperclass();
        Object copy;
        if (clazz.equals(f.class)) {
            // 0 is always passed ahead of maxDepth, and the cache is shared so the proxies can
            // reuse copies already made.
            copy = clazz.cast(TGCUnusableRealmProxy.createDetachedCopy((f)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(d.class)) {
            copy = clazz.cast(TGCCustomRealmProxy.createDetachedCopy((d)realmObject, 0, maxDepth, cache));
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            copy = clazz.cast(TGCMasterRealmProxy.createDetachedCopy((e)realmObject, 0, maxDepth, cache));
        }

        return (E) copy;
    }

    /**
     * Constant true, reported to Realm for every call regardless of class.
     */
    public boolean transformerApplied() {
        return true;
    }

    /**
     * Returns the proxy's list itself, not a copy made here.
     */
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        this.checkClass(clazz);
        List fieldNames;
        if (clazz.equals(f.class)) {
            fieldNames = TGCUnusableRealmProxy.getFieldNames();
        } else if (clazz.equals(d.class)) {
            fieldNames = TGCCustomRealmProxy.getFieldNames();
        } else {
            if (!clazz.equals(e.class)) {
                throw this.getMissingProxyClassException(clazz);
            }

            fieldNames = TGCMasterRealmProxy.getFieldNames();
        }

        return fieldNames;
    }
}
