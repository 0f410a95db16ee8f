# Writes blank placeholder PNGs (one palette colour) for the art that the repo does not hold.
import struct
import zlib


def chunk(kind, body):
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)


def blank_png(width, height, rgb=(128, 128, 128)):
    rows = b''.join(b'\0' + b'\0' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb))
            + chunk(b'IDAT', zlib.compress(rows))
            + chunk(b'IEND', b''))
