/*
 * Wraps either an ImageView, to load and reapply its image and tint from layout attributes, or an
 * Integer map with a fallback for lookups. The constructor decides what target holds, and each
 * method casts it back. loadAttributes and applyTint need the ImageView form and lookup needs the
 * map form; the wrong pairing throws ClassCastException.
 */
package app.castell.bridge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Ayuda de tinte para un ImageView; con el otro constructor hace de mapa con valor por defecto. */
public final class ImageViewHelper {
        /**
         * lookup returns this for absent keys. It stays 0 with the ImageView constructor.
         */
        public int fallback = 0;
        public final Object target;
        /**
         * applyTint does nothing while this is null, which is how the ImageView constructor leaves
         * it.
         */
        public Object tint;

        public ImageViewHelper(ImageView imageView) { this.target = imageView; }
        public ImageViewHelper(int resId, java.util.HashMap map, String str) {
            this.fallback = resId; this.target = map; this.tint = str;
        }

        /** Lee del layout la imagen y su tinte y los aplica a la vista. */
        public void loadAttributes(android.util.AttributeSet attrs, int defStyle) {
            ImageView view = (ImageView) this.target;
            Context context = view.getContext();
            int[] styleable = f.a_2.f;
            B.n_2 attributes = B.n_2.h(context, attrs, styleable, defStyle);
            B.P_2.g(view, view.getContext(), styleable, attrs, (TypedArray) attributes.b, defStyle);
            try {
                Drawable drawable = view.getDrawable();
                TypedArray array = (TypedArray) attributes.b;
                if (drawable == null) {
                    // Index 1 is read only when the view has no drawable yet. -1 marks the
                    // attribute as absent, and a resource that yields no drawable leaves the view
                    // unchanged.
                    int resourceId = array.getResourceId(1, -1);
                    if (resourceId != -1) {
                        drawable = view.getContext().getDrawable(resourceId);
                        if (drawable != null) {
                            view.setImageDrawable(drawable);
                        }
                    }
                }
                if (drawable != null) {
                    k.n0_2.a(drawable);
                }
                // Indices 2 and 3 are applied only when the layout sets them.
                if (array.hasValue(2)) {
                    G.g_2.c(view, attributes.b(2));
                }
                if (array.hasValue(3)) {
                    G.g_2.d(view, k.n0_2.b(array.getInt(3, -1), null));
                }
            } finally {
                // The finally block calls attributes.m() even when a step above throws.
                attributes.m();
            }
        }

        /** Aplica el tinte guardado al drawable de la vista. */
        public void applyTint() {
            android.widget.ImageView view = (android.widget.ImageView) this.target;
            android.graphics.drawable.Drawable background = view.getDrawable();
            if (background != null) {
                k.n0_2.a(background);
            }
            if (background != null) {
                k.U0 tintInfo = (k.U0) this.tint;
                if (tintInfo != null) {
                    k.u_2.d(background, tintInfo, view.getDrawableState());
                }
            }
        }

        /** Busca la clave en el mapa; si falta devuelve el valor por defecto. */
        public int lookup(int key) {
            java.util.HashMap<Integer, Integer> map = (java.util.HashMap<Integer, Integer>) target;
            Integer v = (Integer) map.get(key);
            // A map {5=7} with fallback 3 gives lookup(5) = 7 and lookup(9) = 3. A key mapped to
            // null also gives the fallback.
            return v != null ? v : fallback;
        }
}
