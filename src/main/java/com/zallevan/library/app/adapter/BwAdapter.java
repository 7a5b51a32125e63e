/*
 * A ListView adapter that keeps a list of items and binds each row by reflection. The constructor
 * reads the view holder class from the subclass's second type argument and keeps its public
 * constructor. getView inflates layout_id, builds a holder and fills its @InjectView fields from
 * the row through setView, then stores the holder as the row's tag. deal then calls injectAdapter,
 * which reads the item's same-named value (a map key or a getter) and shows it as text or loads it
 * as an image URL. getString depends on the item class that getCount records, so getCount must run
 * before any row is bound.
 */
package com.zallevan.library.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnListener;
import com.zallevan.library.app.config.BaseAppConfig;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Must be subclassed with concrete type arguments. If getGenericSuperclass is not a
 * ParameterizedType, for example when BwAdapter itself is instantiated, the cast in the
 * constructor throws ClassCastException outside its try.
 */
public class BwAdapter<DATA, ViewHolder> extends BaseAdapter {

	private List<DATA> dataList;

	private int layout_id = -1;

	/**
	 * Class of the first item, set lazily by getCount and then never changed. getString uses it to
	 * choose a map lookup or a getter for every item.
	 */
	private Class<?> clazz;

	protected Context context;
	private String packageName;

	/**
	 * Null when the holder type has no public constructor. getView then fails inside its catch and
	 * returns the row unbound.
	 */
	private Constructor<ViewHolder> constructor;

	protected LayoutInflater layoutInflater;

	public BwAdapter(Context context, int layout_id) {
		dataList = new ArrayList<DATA>();
		this.layout_id = layout_id;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		packageName = Ioc.getIoc().getApplication().getPackageName();

		// actualTypeArguments[1] is ViewHolder. If it is not a Class, such as a type variable, the
		// cast throws; that is caught and constructor stays null.
		ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
		Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
		try {
			Constructor<ViewHolder>[] constructors = (Constructor<ViewHolder>[]) ((Class<?>) actualTypeArguments[1]).getConstructors();
			if (constructors.length > 0) {
				constructor = constructors[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the caller's list itself, so this adapter's edits change it. A null list makes
	 * getCount throw until setData or addData replaces it.
	 */
	public BwAdapter(Context context, List<DATA> datas, int layout_id) {
		dataList = datas;
		this.layout_id = layout_id;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		packageName = Ioc.getIoc().getApplication().getPackageName();

		ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
		Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
		try {
			Constructor<ViewHolder>[] constructors = (Constructor<ViewHolder>[]) ((Class<?>) actualTypeArguments[1]).getConstructors();
			if (constructors.length > 0) {
				constructor = constructors[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Clears before copying, so passing the list returned by getData empties it first and leaves
	 * the adapter with no rows. A null argument also leaves it empty.
	 */
	public void setData(List<DATA> data) {
		if (dataList == null) {
			dataList = new ArrayList<DATA>();
		}
		dataList.clear();
		if (data != null)
			dataList.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * An index of -1 appends. Any other index inserts and shifts later rows; addDataFirst passes
	 * 0. An index outside 0..size throws IndexOutOfBoundsException.
	 */
	public void addData(DATA data, int index) {
		if (dataList == null) {
			dataList = new ArrayList<DATA>();
		}

		if (index != -1) {
			dataList.add(index, data);
		} else {
			dataList.add(data);
		}
		notifyDataSetChanged();
	}

	public void addData(DATA data) {
		addData(data, -1);
	}

	public void addDataFirst(DATA data) {
		addData(data, 0);
	}

	/**
	 * Unlike setData, a null list reaches addAll and throws NullPointerException.
	 */
	public void addData(List<DATA> data) {
		if (dataList == null) {
			dataList = new ArrayList<DATA>();
		}
		dataList.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first element equal to data according to equals.
	 */
	public void removeData(DATA data) {
		dataList.remove(data);
		notifyDataSetChanged();
	}

	public DATA removeData(int index) {
		DATA data = dataList.remove(index);
		notifyDataSetChanged();
		return data;
	}

	public void removeAllData() {
		dataList.clear();
		notifyDataSetChanged();
	}

	/**
	 * The parameter shadows the field. Every element equal to any given item is removed.
	 */
	public void removeAllData(List<DATA> dataList) {
		this.dataList.removeAll(dataList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list. Callers who edit it must call notifyDataSetChanged themselves.
	 */
	public List<DATA> getData() {
		return dataList;
	}

	/**
	 * Default binding ignores data and convertView and fills holder fields by reflection.
	 */
	protected void deal(DATA data, ViewHolder viewHold, int position, View convertView) {
		injectAdapter(viewHold, position);
	}

	protected void download(SimpleDraweeView imageView, String url) {
		download(imageView, url, BaseAppConfig.DEFAULT_PIC);
	}

	/**
	 * The placeholder is set before the URI so it shows while the image loads.
	 */
	protected void download(SimpleDraweeView imageView, String url, int pic) {
		GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
		hierarchy.setPlaceholderImage(pic);
		imageView.setHierarchy(hierarchy);
		imageView.setImageURI(Uri.parse(url));
	}

	@Override
	public int getCount() {
		// While the list is empty clazz stays null, and the next call tries again.
		if (clazz == null) {
			clazz = dataList.size() > 0 ? dataList.get(0).getClass() : null;
		}
		return dataList.size();
	}

	@Override
	public DATA getItem(int position) {
		return position >= 0 && dataList != null && position < dataList.size() ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHold = null;
			if (convertView == null) {
				// With a null root, LayoutInflater ignores the layout params of the row's root
				// view.
				convertView = layoutInflater.inflate(layout_id, null);
				// Tries the adapter as the argument first, which a non-static inner holder class
				// needs as its enclosing instance. If that fails, it passes the Context instead.
				try {
					viewHold = constructor.newInstance(this);
				} catch (Exception e) {
					viewHold = constructor.newInstance(context);
				}
				setView(viewHold, convertView);
				convertView.setTag(viewHold);
			} else {
				// A recycled row reuses the holder saved in its tag, so view lookup runs once per
				// row view.
				viewHold = (ViewHolder) convertView.getTag();
			}
			DATA data = getItem(position);
			deal(data, viewHold, position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Looks only at fields declared on the holder class, not inherited ones. For each annotated
	 * field that has a value, it tags the view with the position and then sets the text or loads
	 * the image.
	 */
	public void injectAdapter(ViewHolder viewHold, int position) {
		Field[] fields = viewHold.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (final Field field : fields) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					// A null result means no getter or a failed call, and the field is left
					// unchanged. A missing map key gives "", which clears the text.
					String string = getString(position, field.getName());
					if (string != null) {
						try {
							field.setAccessible(true);
							Object fieldView = field.get(viewHold);
							if (fieldView != null && fieldView instanceof View) {
								((View) fieldView).setTag(position);
								if (fieldView instanceof TextView) {
									((TextView) fieldView).setText(string);
								}
								if (fieldView instanceof SimpleDraweeView) {

									download(((SimpleDraweeView) fieldView), string);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void setView(Object viewHold, View root) {
		try {
			Field[] fields = viewHold.getClass().getDeclaredFields();
			if (fields != null && fields.length > 0) {
				for (final Field field : fields) {
					field.setAccessible(true);
					final InjectView injectView = field.getAnnotation(InjectView.class);
					if (injectView != null) {

						View v = null;
						if (injectView.value() != -1) {
							v = root.findViewById(injectView.value());
						} else {
							v = root.findViewById(Ioc.getIoc().getApplication().getResources().getIdentifier(field.getName(), "id", packageName));
						}

						if (v == null) {
							// A view that cannot be found is only logged, and that field stays
							// null.
							Ioc.getIoc().getLogger().e("变量  " + field + "  无法赋值，请检查ID和NAME");
						} else {
							try {
								if (View.class.isAssignableFrom(v.getClass())) {
									field.set(viewHold, v);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each listener class is created through its no-arg constructor and
							// handed the view, the holder and the binder's method name.
							InjectBinder[] binders = injectView.binders();
							if (binders != null) {
								for (InjectBinder injectBinder : binders) {
									Class<? extends OnListener>[] listeners = injectBinder.listeners();
									for (Class<? extends OnListener> listenerType : listeners) {
										try {
											OnListener listener = listenerType.newInstance();
											listener.listener(v, viewHold, injectBinder.method());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For Map items, a present key gives the value's string ("" for null) and a missing key gives
	 * "". Other items use the getter declared on clazz, so name "title" calls getTitle(). Any
	 * failure leaves null. A null clazz makes isAssignableFrom throw.
	 */
	private String getString(int position, String name) {
		String string = null;
		DATA bean = dataList.get(position);
		if (Map.class.isAssignableFrom(clazz)) {
			string = ((Map) bean).containsKey(name) ? Objects.toString(((Map) bean).get(name), "") : "";
		} else {
			Method getter;
			try {
				getter = clazz.getDeclaredMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
				string = Objects.toString(getter.invoke(bean), "");
			} catch (Exception e) {
			}
		}
		return string;
	}
}
