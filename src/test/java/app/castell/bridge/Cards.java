/*
 * Builds test memory cards with one save in block 1, plus 40-card decks for them.
 */
package app.castell.bridge;

import java.nio.charset.StandardCharsets;

/** Tarjetas de prueba: una en blanco con una partida de FM en el bloque 1. */
public final class Cards {
    public static final int SLOT = 8192;

    /**
     * Deck ids go in two bytes each, low first, from SLOT+512; checksums are fixed after every
     * write.
     */
    public static byte[] withSave(long counter, int... deck) {
        byte[] card = MemoryCardManager.createBlankCard();
        card[128] = 0x51;
        byte[] code = "BASLUS-01411".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(code, 0, card, 138, code.length);
        card[SLOT + 1332] = 0x12;
        SaveFormat.writeUint32(counter, card, SLOT + 1540);
        for (int i = 0; i < deck.length; i++) {
            card[SLOT + 512 + i * 2] = (byte) deck[i];
            card[SLOT + 513 + i * 2] = (byte) (deck[i] >> 8);
        }
        SaveFormat.fixChecksums(card, SLOT);
        return card;
    }

    /**
     * Unlisted places get 100 plus the index: deck(5) gives 5, 101, 102 up to 139.
     */
    public static int[] deck(int... first) {
        int[] deck = new int[40];
        for (int i = 0; i < 40; i++) deck[i] = i < first.length ? first[i] : 100 + i;
        return deck;
    }
}
