/*
 * Groups three callbacks chosen by kind. Kind 0 turns a finished screenshot copy into the report
 * dialog, kind 1 maps a braced card number from a regex match to a card name, and any other kind
 * writes a zip entry to a stream. The types of context and payload depend on kind, so each
 * branch's casts rely on the constructor call that chose that kind.
 */
package app.castell.bridge;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velvorix.fmcastellmods.CastellActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ReportFunction implements Function1 {
   /**
    * Selects the branch in invoke. Only 0 and 1 have their own cases; every other value goes to
    * the zip writer.
    */
   public final int kind;
   public final Object context;
   public final Object payload;

   public ReportFunction(Object context, int discriminator, Object payload) {
      this.kind = discriminator;
      this.context = context;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object value) {
      switch (kind) {
         case 0 :
            {
               // Here value is the Boolean from PixelCopyCallback, context is the activity and
               // payload is the Bitmap that was copied into.
               boolean success = (Boolean) value;
               byte[] screenshot;
               if (success) {
                  // On success the bitmap is encoded as PNG, where the quality 100 has no effect
                  // because PNG is lossless. On failure screenshot stays null and the dialog
                  // leaves out the saved-picture sentence.
                  final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                  ((Bitmap) payload).compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                  screenshot = byteArrayOutputStream.toByteArray();
               } else {
                  screenshot = null;
               }
               final CastellActivity activity = (CastellActivity) context;
               float density = activity.getResources().getDisplayMetrics().density;
               final EditText editText = new EditText(activity);
               editText.setHint(Localizer.translate("¿Qué pasó? Ej.: se trabó al invocar a Obelisk", "What happened? E.g.: it froze when summoning Obelisk"));
               editText.setMinLines(2);
               editText.setMaxLines(5);
               FrameLayout frameLayout = new FrameLayout(activity);
               // Padding is given in dp and scaled by density. For example, 20 dp at density 2.5
               // becomes 50 px.
               int padding = (int) (20 * density);
               frameLayout.setPadding(padding, (int) (8 * density), padding, 0);
               frameLayout.addView(editText);
               // Send passes the screenshot bytes and the input field to ReportSendListener.
               // Cancel goes to DialogAction with code 1, and a back press goes to
               // ReportCancelListener.
               AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(Localizer.translate("\uD83D\uDC1E Reportar un problema", "\uD83D\uDC1E Report a problem")).setMessage((screenshot != null ? Localizer.translate("Ya guardé una foto de la pantalla en este momento. ", "I saved a picture of the screen right now. ") : "") + Localizer.translate("Cuéntame qué pasó (al menos unas palabras) y lo mando.", "Tell me what happened (at least a few words) and I'll send it.")).setView(frameLayout).setPositiveButton(Localizer.translate("Enviar", "Send"), new ReportSendListener(activity, screenshot, editText)).setNegativeButton(Localizer.translate("Cancelar", "Cancel"), new DialogAction(activity, 1)).setOnCancelListener(new ReportCancelListener(activity)).create();
               // Touching outside does not close the dialog, so only its buttons or back can close
               // it.
               dialog.setCanceledOnTouchOutside(false);
               dialog.show();
               // The button exists only after show(), and -1 is DialogInterface.BUTTON_POSITIVE.
               // It starts disabled until MinLengthWatcher sees 8 trimmed characters.
               final Button button = dialog.getButton(-1);
               button.setEnabled(false);
               editText.addTextChangedListener(new MinLengthWatcher(button));
               return kotlin.Unit.INSTANCE;
            }
         case 1 :
            {
               // Here context maps card numbers to card ids, and payload is a CardCatalog whose
               // names map ids to display names.
               v0.e_2 match = (v0.e_2) value;
               Intrinsics.checkNotNullParameter(match, "r");
               String group = match.a.group();
               Intrinsics.checkNotNullExpressionValue(group, "group(...)");
               // Strips the surrounding braces from the match, then reads the number inside.
               char[] braces = {'{', '}'};
               int end = group.length() - 1;
               int start = 0;
               int fromEnd = 0;
               // Braces are dropped from the front until a non-brace appears, then from the back.
               // For example, "{{42}}" ends with start 2 and end 3, which gives "42".
               while (true) {
                  if (start > end) {
                     break;
                  }
                  int position = fromEnd == 0 ? start : end;
                  char ch = group.charAt(position);
                  int index = 0;
                  while (true) {
                     if (index >= 2) {
                        index = -1;
                        break;
                     } else if (ch == braces[index]) {
                        break;
                     } else {
                        index++;
                     }
                  }
                  boolean isBrace = index >= 0;
                  if (fromEnd != 0) {
                     if (!isBrace) {
                        break;
                     }
                     end--;
                  } else if (isBrace) {
                     start++;
                  } else {
                     fromEnd = 1;
                  }
               }
               // parseInt throws if anything besides digits and an optional sign remains. A match
               // of only braces, such as "{}", leaves an empty string and also throws.
               int cardNumber = Integer.parseInt(group.subSequence(start, end + 1).toString());
               String cardId = (String) ((HashMap) context).get(Integer.valueOf(cardNumber));
               // A number with no id is looked up as the empty id, and when no name is found the
               // id itself is returned.
               if (cardId == null) {
                  cardId = "";
               }
               String name = (String) ((Map) ((CardCatalog) payload).names).get(cardId);
               return name == null ? cardId : name;
            }
         default :
            {
               // Here value is the destination stream, context is the McdFileReader that is read
               // from, and payload describes the entry to copy.
               OutputStream stream = (OutputStream) value;
               Intrinsics.checkNotNullParameter(stream, "out");
               app.mods.util.ModFiles.writeZipEntry((McdFileReader) context, (ZipEntryInfo) payload, stream);
               return kotlin.Unit.INSTANCE;
            }
      }
   }
}
