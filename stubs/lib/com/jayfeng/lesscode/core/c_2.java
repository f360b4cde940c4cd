// Stand-in for lesscode AdapterLess (obfuscated as core.c_2): builds list adapters (BaseAdapter),
// a RecyclerView adapter and a FragmentPagerAdapter from callbacks. Row views are inflated from
// the layout id (or the layout of the row's view type) and handed to the callback to bind.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.support.v4.b.ah;
import android.support.v4.b.r;
import android.support.v4.b.z;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {

    private c_2() {
    }

    /** Bind-only callback: binds the already inflated row view. */
    public interface a {
        void a(View convertView, int position, f holder);
    }

    /** AdapterLess.CallBack */
    public interface a_2<T> {
        View getView(int position, View convertView, f holder, T item);
    }

    /** AdapterLess.FragmentPagerCallBack */
    public interface b_2 {
        r getItem(int position);
    }

    /** AdapterLess.FullCallBack: several row layouts, chosen by getItemViewType. */
    public interface c_3<T> {
        View getView(int position, View convertView, f holder, T item);

        boolean isEnabled(int position);

        int getItemViewType(int position);
    }

    /** AdapterLess.RecyclerCallBack */
    public interface d<T> {
        void onBindViewHolder(int position, e holder, T item);
    }

    /** AdapterLess.RecyclerViewHolder: caches the views it finds in its item view. */
    public static class e extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public e(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V c(int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }
    }

    /** AdapterLess.ViewHolder: finds views inside a row view. */
    public static class f {
        @SuppressWarnings("unchecked")
        public <V extends View> V a(View convertView, int id) {
            return (V) convertView.findViewById(id);
        }
    }

    /** Base of the list adapters: the list's items, one holder. */
    private abstract static class ListAdapter<T> extends BaseAdapter {
        final Context context;
        final List<T> list;
        final f holder = new f();

        ListAdapter(Context context, List<T> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        View inflate(int layout, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(layout, parent, false);
        }
    }

    /** $base(ctx, list, layout, CallBack) */
    public static <T> BaseAdapter a(Context context, List<T> list, final int layout, final a_2<T> callBack) {
        return new ListAdapter<T>(context, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflate(layout, parent);
                }
                View v = callBack.getView(position, convertView, holder, getItem(position));
                return v != null ? v : convertView;
            }
        };
    }

    /** $base with a bind-only callback. */
    public static <T> BaseAdapter a(Context context, List<T> list, final int layout, final a callBack) {
        return new ListAdapter<T>(context, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflate(layout, parent);
                }
                callBack.a(convertView, position, holder);
                return convertView;
            }
        };
    }

    /** $base(ctx, list, layouts, FullCallBack): layouts[getItemViewType(position)] per row. */
    public static <T> BaseAdapter a(Context context, List<T> list, final int[] layouts, final c_3<T> callBack) {
        return new ListAdapter<T>(context, list) {
            @Override
            public int getViewTypeCount() {
                return layouts.length;
            }

            @Override
            public int getItemViewType(int position) {
                return callBack.getItemViewType(position);
            }

            @Override
            public boolean isEnabled(int position) {
                return callBack.isEnabled(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflate(layouts[getItemViewType(position)], parent);
                }
                View v = callBack.getView(position, convertView, holder, getItem(position));
                return v != null ? v : convertView;
            }
        };
    }

    /**
     * Multi-layout $base with a bind-only callback. The callback cannot name a row's type, so the
     * item does: its type is the int its getLocal_message() accessor returns (the chat message's
     * local type, listed in the order of layouts).
     */
    public static <T> BaseAdapter a(Context context, List<T> list, final int[] layouts, final a callBack) {
        return new ListAdapter<T>(context, list) {
            @Override
            public int getViewTypeCount() {
                return layouts.length;
            }

            @Override
            public int getItemViewType(int position) {
                return viewTypeOf(getItem(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflate(layouts[getItemViewType(position)], parent);
                }
                callBack.a(convertView, position, holder);
                return convertView;
            }
        };
    }

    private static final Map<Class<?>, Method> TYPE_ACCESSORS = new HashMap<>();

    private static int viewTypeOf(Object item) {
        Class<?> cls = item.getClass();
        try {
            Method m;
            synchronized (TYPE_ACCESSORS) {
                m = TYPE_ACCESSORS.get(cls);
                if (m == null) {
                    m = cls.getMethod("getLocal_message");
                    TYPE_ACCESSORS.put(cls, m);
                }
            }
            return ((Number) m.invoke(item)).intValue();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("no view type on item " + item, e);
        }
    }

    /** $recycler(ctx, list, layout, RecyclerCallBack) */
    public static <T> RecyclerView.a_2<e> a(final Context context, final List<T> list, final int layout,
                                            final d<T> callBack) {
        return new RecyclerView.a_2<e>() {
            @Override
            public e onCreateViewHolder(ViewGroup parent, int viewType) {
                return new e(LayoutInflater.from(context).inflate(layout, parent, false));
            }

            @Override
            public void onBindViewHolder(e holder, int position) {
                callBack.onBindViewHolder(position, holder, list.get(position));
            }

            @Override
            public int getItemCount() {
                return list == null ? 0 : list.size();
            }
        };
    }

    /** $pager(fm, count, FragmentPagerCallBack) */
    public static ah a(z fm, final int count, final b_2 callBack) {
        return new ah(fm) {
            @Override
            public r getItem(int position) {
                return callBack.getItem(position);
            }

            @Override
            public int getCount() {
                return count;
            }
        };
    }
}
