/*
 * Collects written bytes in a growing list of arrays, so growing the buffer never copies earlier
 * bytes. count is the total written, currentBlock the block being filled, blockStart the stream
 * offset of its first byte and blockIndex its position in blocks. The write methods fill
 * currentBlock and call allocateBlock when it is full, and toByteArray joins the blocks into one
 * array of count bytes. close does nothing, so the stream stays usable after it.
 */
package io.buffer;

import pool.BufferPool;

import bytes.ByteArrays;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class ChunkedOutputStream extends OutputStream {
    public static final int INITIAL_INDEX = 0;
    public int count;
    public byte[] currentBlock;
    public int blockStart;
    public final ArrayList<byte[]> blocks = new ArrayList();
    public int blockIndex = -1;

    public ChunkedOutputStream(BufferPool pool) {
        // The first block holds 8192 bytes.
        allocateBlock(8 * 1024);
    }

    public void allocateBlock(int minimalSize) {
        if (blockIndex < blocks.size() - 1) {
            blockStart += currentBlock.length;
            currentBlock = blocks.get(++blockIndex);
        } else {
            int newBlockSize;
            if (currentBlock == null) {
                newBlockSize = minimalSize <= 0 ? 1024 : minimalSize;
                blockStart = 0;
            } else {
                // Each new block is at least double the previous one. A 1-byte write at count 8192
                // passes minimalSize 8193 with blockStart 0, so max(16384, 8193) gives 16384; the
                // second operand wins only when the bytes still needed exceed double.
                newBlockSize = Math.max(currentBlock.length << 1, minimalSize - blockStart);
                blockStart += currentBlock.length;
            }

            blockIndex++;
            byte[] block = ByteArrays.EMPTY;
            blocks.add(currentBlock = new byte[newBlockSize]);
        }
    }

    public byte[] toByteArray() {
        int remaining = count;
        if (remaining == 0) {
            return ByteArrays.EMPTY;
        } else {
            byte[] resultBuffer = ByteArrays.EMPTY;
            byte[] result = new byte[remaining];
            int offset = 0;

            for (byte[] bs : blocks) {
                // Each block contributes at most what is left of count, so the unfilled tail of
                // the last block is never copied.
                int c = Math.min(bs.length, remaining);
                System.arraycopy(bs, 0, result, offset, c);
                offset += c;
                remaining -= c;
                if (remaining == 0) {
                    break;
                }
            }

            return result;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset, so the text can differ between devices with
        // different defaults.
        return new String(this.toByteArray(), Charset.defaultCharset());
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // The off + len >= 0 test rejects sums that overflow int and would otherwise pass the
        // length check.
        if (off >= 0 && off <= bytes.length && len >= 0 && off + len <= bytes.length && off + len >= 0) {
            if (len == 0) {
                return;
            }

            int newCount = count + len;
            int remaining = len;
            // The offset inside currentBlock is the stream position minus the block's start
            // offset.
            int inBufferPos = count - blockStart;
            // 将用户需要写入的len长度, 循环放入currentBlock
            // currentBlock容量不足则另申请新的currentBlock继续存放
            while (remaining > 0) {
                int capacity = currentBlock.length - inBufferPos;
                int c = Math.min(remaining, capacity);
                // off + len - remaining is the source index of the next unwritten byte. Writing
                // 10000 bytes to an empty stream copies 8192 here, allocates a 16384-byte block,
                // then copies the last 1808 on the next pass.
                System.arraycopy(bytes, off + len - remaining, currentBlock, inBufferPos, c);
                remaining -= c;
                if (remaining > 0) {
                    // 此时已经写入, 当前blockIndex已完成填充
                    // newCount为最小所需长度, 用于分配最小容量
                    // 未避免频繁分配, 默认分配为当前容量的2倍
                    allocateBlock(newCount);
                    inBufferPos = 0;
                }
            }

            // count changes only after every byte is copied, so inBufferPos stays relative to the
            // start of the write.
            count = newCount;
            return;
        }

        throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", off, len));
    }

    @Override
    public void write(byte[] bytes) {
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public void write(int oneByte) {
        int inBufferPos = count - blockStart;
        // A full block triggers allocation before the store; only the low 8 bits of oneByte are
        // kept.
        if (inBufferPos == currentBlock.length) {
            int newBlockSize = count + 1;
            allocateBlock(newBlockSize);
            inBufferPos = 0;
        }

        currentBlock[inBufferPos] = (byte) oneByte;
        count++;
    }
}
