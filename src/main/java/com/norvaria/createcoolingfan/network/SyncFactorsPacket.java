/*
 * Carries a default factor and a map from id strings to factors from the server to the client.
 * encode writes the default, the entry count, then key and value pairs in map order. decode reads
 * them in the same order, rejects counts outside 0..256 and drops non-finite values. handle then
 * passes the result to CCFConfig.applySynced.
 */
package com.norvaria.createcoolingfan.network;

import com.norvaria.createcoolingfan.config.CCFConfig;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;

/** 服务端 → 客户端：因子（默认值 + id 覆盖表）单向同步。 */
public class SyncFactorsPacket {

    /** 解码时的条目上限：防恶意/损坏包填满 map。 */
    private static final int MAX_ENTRIES = 256;
    /** 客户端侧钳位范围：防恶意包注入夸张因子值。 */
    private static final double MAX_ABS_FACTOR = 100.0;

    private final double defaultFactor;
    private final Map<String, Double> factors;

    /**
     * The map is stored as given, without a copy.
     */
    public SyncFactorsPacket(double defaultFactor, Map<String, Double> factors) {
        this.defaultFactor = defaultFactor;
        this.factors = factors;
    }

    public static void encode(SyncFactorsPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.defaultFactor);
        // The count goes first so decode knows how many pairs follow, and the field order here
        // must match decode exactly.
        buf.m_130130_(msg.factors.size());
        for (Map.Entry<String, Double> e : msg.factors.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeDouble(e.getValue());
        }
    }

    public static SyncFactorsPacket decode(FriendlyByteBuf buf) {
        // A NaN or infinite default falls back to CCFConfig.DEFAULT_FACTOR, whereas a bad map
        // entry is dropped.
        double defaultFactor = sanitize(buf.readDouble(), CCFConfig.DEFAULT_FACTOR);
        int size = buf.m_130242_();
        // For example, a count of 300 throws, and the whole packet is rejected.
        if (size < 0 || size > MAX_ENTRIES) {
            // 条目数非法：抛 DecoderException 拒绝该包。
            throw new DecoderException("createcoolingfan: invalid factor count " + size);
        }
        Map<String, Double> factors = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String id = buf.m_130136_(128);
            // The value is read even when it is later discarded, so the buffer stays aligned for
            // the next entry.
            double v = buf.readDouble();
            // Non-finite entries are skipped, and if an id repeats, the last value read wins.
            if (Double.isFinite(v)) {
                factors.put(id, Mth.m_14008_(v, -MAX_ABS_FACTOR, MAX_ABS_FACTOR));
            }
        }
        return new SyncFactorsPacket(defaultFactor, factors);
    }

    /**
     * For example, NaN returns the fallback, while a finite value goes through Mth.m_14008_ with
     * bounds of -100 and 100.
     */
    private static double sanitize(double v, double fallback) {
        return Double.isFinite(v) ? Mth.m_14008_(v, -MAX_ABS_FACTOR, MAX_ABS_FACTOR) : fallback;
    }

    /**
     * Registered with consumerMainThread, so CCFConfig is updated on the main thread.
     */
    public static void handle(SyncFactorsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        CCFConfig.applySynced(msg.defaultFactor, msg.factors);
    }
}
