# Builds the game's data files under src/main/resources: blank placeholder art and the plainest
# tables that the code reads. Run from the repository root: python3 data/make_data.py
import os
import sys

sys.path.insert(0, os.path.dirname(__file__))
from png import blank_png

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    put('385', blank_png(16, 16))  # loading spinner


if __name__ == '__main__':
    main()
