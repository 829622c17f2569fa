/*
 * Builds the CastellActivity intent with the game folder, the id, the fixed name "Speedrun" and
 * the level, and adds the stored license if there is one. The intent goes to MainActivity's
 * launcherSettings result launcher. The free notice replaces the Patreon notice only when the
 * filtered catalog has at least one mod and all of them are "libre". The catalog comes from the
 * activity's cached copy, or from a fetch when that copy is null; a failed fetch counts as no
 * catalog.
 */
package app.castell.bridge;

import android.content.Intent;

import com.velvorix.fmcastellmods.CastellActivity;
import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens a game in speedrun mode. With the promo enabled it also picks a notice
 * from the mod catalog, depending on whether all playable mods are free.
 */
public final class SpeedrunLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
   public final File gameDir;
   public final String gameId;
   public final boolean showPromo;
   public final MainActivity activity;
   public final int speedrunLevel;

   public SpeedrunLauncher(MainActivity mainActivity, File gameDir, String gameId, int speedrunLevel, boolean showPromo, kotlin.coroutines.Continuation continuation) {
      super(2, continuation);
      this.activity = mainActivity;
      this.gameDir = gameDir;
      this.gameId = gameId;
      this.speedrunLevel = speedrunLevel;
      this.showPromo = showPromo;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
      return new SpeedrunLauncher(activity, gameDir, gameId, speedrunLevel, showPromo, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Copies the lambda onto the new continuation and runs the body at once; nothing in it
      // suspends.
      SpeedrunLauncher launcher = (SpeedrunLauncher) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      launcher.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      app.mods.util.ModFiles.throwOnFailure(result);
      MainActivity mainActivity = activity;
      androidx.activity.result.ActivityResultLauncher launcherSettings = mainActivity.launcherSettings;
      Intent intent = (new Intent(mainActivity, CastellActivity.class)).putExtra("juego", gameDir.getAbsolutePath()).putExtra("id", gameId).putExtra("nombre", "Speedrun").putExtra("speedrun", speedrunLevel);
      CloudClient cloud = mainActivity.cloud;
      // cloud is a late-initialised property. Reading it before MainActivity sets it throws
      // UninitializedPropertyAccessException.
      if (cloud == null) {
         Intrinsics.throwUninitializedPropertyAccessException("nube");
         throw null;
      }
      Pair pair = cloud.getLicense();
      String license = pair != null ? (String) pair.getFirst() : null;
      // Without a license the "licencia" extra is left out entirely.
      if (license != null) {
         intent.putExtra("licencia", license);
      }
      if (showPromo) {
         intent.putExtra("speedrunPromo", Localizer.translate("Juega los mods en FM ARCADE MODS", "Play the mods on FM ARCADE MODS"));
         JSONObject catalog = mainActivity.catalog;
         // A fetched catalog is used only for this launch; this code does not store it in
         // mainActivity.catalog.
         if (catalog == null) {
            try {
               CloudClient cloud2 = mainActivity.cloud;
               if (cloud2 == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("nube");
                  throw null;
               }
               catalog = cloud2.fetchCatalog(mainActivity.getAppVersion());
            } catch (Exception exception) {
               catalog = null;
            }
         }
         String notice;
         if (catalog != null) {
            JSONArray mods = catalog.optJSONArray("mods");
            if (mods != null) {
               // Collects the entries of "mods" that are JSON objects and skips any other values.
               IntRange range = RangesKt.until(0, mods.length());
               ArrayList<JSONObject> modList = new ArrayList<>();
               IntIterator iterator = range.iterator();
               while (iterator.hasNext()) {
                  JSONObject mod = mods.optJSONObject(iterator.nextInt());
                  if (mod != null) {
                     modList.add(mod);
                  }
               }
               // Ids named in a mod's deluxe.reemplaza are collected so that the mods they replace
               // are excluded. For example, a deluxe mod with reemplaza "m1" removes mod "m1" from
               // the candidates. An empty reemplaza is ignored.
               ArrayList<String> replacedIds = new ArrayList<>();
               for (JSONObject mod : modList) {
                  String replaces;
                  JSONObject deluxe = mod.optJSONObject("deluxe");
                  if (deluxe == null || (replaces = deluxe.optString("reemplaza")) == null || replaces.length() <= 0) {
                     replaces = null;
                  }
                  if (replaces != null) {
                     replacedIds.add(replaces);
                  }
               }
               Set replaced = CollectionsKt.toSet(replacedIds);
               ArrayList<JSONObject> candidates = new ArrayList<>();
               for (JSONObject mod : modList) {
                  // A candidate has no "construccion" key, a nivel other than "creador", is not
                  // replaced by another mod, and has an id for which
                  // MainActivity.parseSpeedrunLevel returns null.
                  if (!mod.has("construccion") && !Intrinsics.areEqual(mod.optString("nivel"), "creador") && !replaced.contains(mod.optString("id"))) {
                     String id = mod.optString("id");
                     Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                     if (MainActivity.parseSpeedrunLevel(id) == null) {
                        candidates.add(mod);
                     }
                  }
               }
               notice = Localizer.translate("¿Te gusta Forbidden Memories? Los mods traen historias nuevas, cartas con efectos y duelos en línea. Suscríbete en Patreon y juégalos todos.", "Enjoying Forbidden Memories? The mods bring new stories, cards with effects and online duels. Subscribe on Patreon and play them all.");
               // With no candidates the Patreon notice stays, so an empty list never counts as all
               // free.
               if (!candidates.isEmpty()) {
                  // Any mod that is not free keeps the Patreon notice.
                  boolean needsPatreon = false;
                  if (!candidates.isEmpty()) {
                     Iterator candidateIterator = candidates.iterator();
                     while (true) {
                        if (!candidateIterator.hasNext()) {
                           break;
                        } else if (!Intrinsics.areEqual(((JSONObject) candidateIterator.next()).optString("nivel"), "libre")) {
                           needsPatreon = true;
                           break;
                        }
                     }
                  }
                  if (!needsPatreon) {
                     notice = Localizer.translate("¿Te gusta Forbidden Memories? Los mods son GRATIS en FM ARCADE MODS: historias nuevas, cartas con efectos y duelos en línea.", "Enjoying Forbidden Memories? The mods are FREE on FM ARCADE MODS: new stories, cards with effects and online duels.");
                  }
               }
            } else {
               // A catalog without a "mods" array also gets the Patreon notice.
               notice = Localizer.translate("¿Te gusta Forbidden Memories? Los mods traen historias nuevas, cartas con efectos y duelos en línea. Suscríbete en Patreon y juégalos todos.", "Enjoying Forbidden Memories? The mods bring new stories, cards with effects and online duels. Subscribe on Patreon and play them all.");
            }
         } else {
            notice = Localizer.translate("¿Te gusta Forbidden Memories? Los mods traen historias nuevas, cartas con efectos y duelos en línea. Suscríbete en Patreon y juégalos todos.", "Enjoying Forbidden Memories? The mods bring new stories, cards with effects and online duels. Subscribe on Patreon and play them all.");
         }
         intent.putExtra("speedrunAviso", notice);
      }
      Intrinsics.checkNotNullExpressionValue(intent, "apply(...)");
      // Launching through this registered launcher delivers CastellActivity's result back to
      // MainActivity's callback.
      launcherSettings.launch(intent);
      return kotlin.Unit.INSTANCE;
   }
}
