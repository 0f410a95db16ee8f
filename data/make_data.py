# Builds the game's data files under src/main/resources: blank placeholder art and the plainest
# tables that the code reads. Run from the repository root: python3 data/make_data.py
# Formats (all big-endian):
#   aggregate  u16 flags (0x4000: 32-bit offsets), u16 n, n x {u16 rid, s32 offset}, s32 end, data;
#              offsets count from the start of the file
#   keyset     u16 n, n x s32 resource id
#   text       UTF-8 bytes, no length
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(__file__))
from png import blank_png
import script

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')
LANGUAGES = [('en', 0xc), ('de', 0xd)]


def put(rid, data):
    with open(os.path.join(OUT, '%x' % rid), 'wb') as f:
        f.write(data)


def aggregate(entries):
    entries = sorted(entries.items())
    offset = 4 + 6 * len(entries) + 4
    toc = struct.pack('>HH', 0x4000, len(entries))
    for rid, data in entries:
        toc += struct.pack('>Hi', rid, offset)
        offset += len(data)
    return toc + struct.pack('>i', offset) + b''.join(data for rid, data in entries)


def keyset(ids):
    return struct.pack('>H', len(ids)) + b''.join(struct.pack('>i', i) for i in ids)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def midi():
    """One quarter-note middle C."""
    track = b'\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


# The screens' texts, by rid in the language aggregate. Menus match items by their text.
TEXTS = {
    0x384: 'About', 0x387: 'Off', 0x388: 'Quit', 0x389: 'Knight', 0x38a: 'Loading',
    0x38c: 'Reset', 0x38d: 'Restart', 0x38e: 'Enable sound?', 0x392: 'Exit game?', 0x394: 'Sound',
    0x395: 'Help', 0x397: 'Continue', 0x39a: 'OK', 0x39d: 'Back', 0x3a0: 'Reset progress?',
    0x3a4: 'Knight %N version %S', 0x3a6: 'Move the knight with the arrow keys or 2, 4, 6 and 8. Reach the flag at the end of each level. Keep away from the enemies: they take your health. The right soft key pauses the game.',
    0x3ac: 'Music', 0x3ad: 'Quit to menu?', 0x3af: 'Resume', 0x3b2: 'Restart level?',
    0x3b5: 'Open the web page?', 0x3b7: 'New game', 0x3b9: 'Settings', 0x3ba: 'On', 0x3bb: 'Levels',
    0x3bc: 'No', 0x3bd: 'Exit', 0x3be: 'Yes', 0x3bf: 'Level failed', 0x3c6: '...',
}
LEVELS = 18
# in-game texts 0x100..0x22b; the level names are 0x18c + n
for rid in range(0x100, 0x22c):
    TEXTS.setdefault(rid, '')
for n in range(LEVELS):
    TEXTS[0x18c + n] = 'Level %d' % (n + 1)

# German, where it differs (Glu-Locale: de)
GERMAN = {
    0x384: 'Info', 0x387: 'Aus', 0x388: 'Beenden', 0x38a: 'Laden', 0x38e: 'Ton einschalten?',
    0x392: 'Spiel beenden?', 0x394: 'Ton', 0x395: 'Hilfe', 0x397: 'Weiter', 0x39d: 'Zurück',
    0x3ac: 'Musik', 0x3af: 'Fortsetzen', 0x3b7: 'Neues Spiel', 0x3b9: 'Optionen', 0x3ba: 'An',
    0x3bb: 'Level', 0x3bc: 'Nein', 0x3bd: 'Ende', 0x3be: 'Ja',
}

IMAGES = {
    0x385: (16, 16),  # loading spinner
    0x38b: (24, 8),  # soft-key arrows: three frames side by side
    0x390: (8, 8),  # menu cursor badge
    0x39e: (8, 6),  # scroll arrow
    0x3a1: (100, 40),  # logo, cropped to 60 and 79 pixels in the intro
    0x3a7: (8, 12), 0x3a8: (8, 12), 0x3a9: (8, 12),  # level-select arrows (keyset 0x381)
    0x3c3: (120, 80),  # splash
    0x3c4: (120, 40),  # title image, also the header of every menu
}


def init_data():
    data = struct.pack('>i', 0) + struct.pack('>B', len(LANGUAGES))
    for label, aggregate_id in LANGUAGES:
        data += utf(label) + utf('text') + struct.pack('>i', aggregate_id)
    return data


def graphics_header():
    """/3c8: 16 palettes, 9 image counts, 1390 images, 3312 tiles, 33 rectangle tiles, 18 remap rows."""
    data = struct.pack('>h', 0) * 16 + struct.pack('>h', 0) * 9
    data += struct.pack('>hb', 0, -1) * 1390
    data += struct.pack('>hbb', 0, 0, 0) * 3312
    for k in range(33):
        colour, width, height = RECTANGLES[k] if k < len(RECTANGLES) else (-1, 0, 0)
        data += struct.pack('>ihhb', colour, width, height, 0)
    return data + struct.pack('>h', 0) * 18


# Rectangle tiles 3312 + k: colour, width, height. The actors are drawn with them.
RECTANGLES = [(0x2050e0, 16, 24), (0xd02020, 16, 24), (0xf0c000, 12, 24)]


def xy(x, y):
    return struct.pack('>hh', x, y)


def sprite_set(archetype):
    """/3c9 + a: archetypes 0..2 (player, enemy, goal) are one rectangle, one part, and two frames
    that bob it by two pixels in a looping animation; the others are empty. One record each, which
    links no tile image."""
    if archetype < len(RECTANGLES):
        width, height = RECTANGLES[archetype][1:]
        parts = struct.pack('>hb', 1, 1) + struct.pack('>h', 3312 + archetype) + xy(-width // 2, -height)
        frames = struct.pack('>h', 2) + struct.pack('>bh', 1, 0) + xy(0, 0) + struct.pack('>bh', 1, 0) + xy(0, -2)
        animations = struct.pack('>hb', 1, 2) + struct.pack('>hh', 0, 25) + struct.pack('>hh', 1, 25)
    else:
        parts = frames = animations = struct.pack('>h', 0)
    return parts + frames + animations + struct.pack('>b', 1) + b'\0' * (104 * 4) + struct.pack('>b', -1)


# The map that every level shares: a corridor with a floor and walls, 24-pixel tiles of three types
# (sky, wall, floor), one layer that is also the collision layer.
MAP_WIDTH, MAP_HEIGHT = 30, 10
SOLID = 15
TILE_IMAGES = [0x020003aa, 0x020003ab, 0x020003ac]


def level_map():
    cells = []
    for y in range(MAP_HEIGHT):
        for x in range(MAP_WIDTH):
            cells.append(2 if y == MAP_HEIGHT - 1 else 1 if x in (0, MAP_WIDTH - 1) else 0)
    data = struct.pack('>bBHH', 1, 0, MAP_WIDTH, MAP_HEIGHT)
    data += struct.pack('>H', 3) + struct.pack('>bbb', 0, 3, 0) + struct.pack('>bbb', SOLID, 1, 0) + struct.pack('>bbb', SOLID, 2, 0)
    data += struct.pack('>hh', 1, len(cells)) + struct.pack('>hh', 0, len(cells)) + bytes(cells)
    return data


def entities(level):
    """/22c + level: type (bit 15 flips), x, y in pixels; y is a pixel above the floor, so that
    the actors' boxes stand clear of it."""
    floor = (MAP_HEIGHT - 1) * 24 - 1
    actors = [(2, 3 * 24, floor), (3, 14 * 24, floor), (4, 27 * 24, floor)]
    return struct.pack('>h', len(actors)) + b''.join(struct.pack('>hHH', *a) for a in actors)


def main():
    for rid, size in IMAGES.items():
        put(rid, blank_png(*size))
    put(0x3aa, blank_png(24, 24, (90, 90, 90)))  # wall tile
    put(0x3ab, blank_png(24, 24, (140, 100, 60)))  # floor tile
    put(0x3ac, blank_png(24, 24, (40, 60, 110)))  # sky tile
    put(0x240, midi())
    put(0x241, midi())
    put(0x3c8, graphics_header())
    for a in range(9):
        put(0x3c9 + a, sprite_set(a))
    for n in range(LEVELS):
        put(0x22c + n, entities(n))
    put(0x3b3, script.behaviour())
    put(0xb, aggregate({
        0x383: init_data(),
        0x24b: keyset([0x0b000240, 0x0b000241]),
        0x24c: keyset(TILE_IMAGES),
        0x37f: keyset([0x230b0250]),
        0x250: level_map(),
        0x380: keyset([]),
        0x381: keyset([0x020003a7, 0x020003a8, 0x020003a9]),
        0x382: keyset([0x020003c3, 0x020003c4]),
    }))
    for texts, (label, aggregate_id) in zip((TEXTS, dict(list(TEXTS.items()) + list(GERMAN.items()))), LANGUAGES):
        put(aggregate_id, aggregate(dict((rid, text.encode('utf-8')) for rid, text in texts.items())))


if __name__ == '__main__':
    main()
