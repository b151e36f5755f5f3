#!/usr/bin/env python3
"""Writes the four volume-table databases that VolumeCalculator reads through its
*_OpenHelper classes, into the folder that holds this script.

Each file has one table, volumes(diameter, length, volume), keyed by (diameter, length)
in the units VolumeCalculator passes to getVolume:

  GOST_3.sqlite             diameter in cm (1-13, then even 14-100), length in cm
                            (10-1200 in 10 cm steps), volume in m3
  ISO4480.sqlite            diameter in cm (1-100), length in cm (50-1200 in 50 cm
                            steps), volume in m3
  Scribner.sqlite           diameter in inches (3-50), length in feet (4-40 in 2 ft
                            steps), board feet from calc_Scribner_Decimal_C_BF
  international_1_4.sqlite  diameter in inches (8-50), length in feet (6-16 in 2 ft
                            steps), board feet from calc_international_1_4_grosen_BF_OLD

The GOST and ISO 4480 rows stand in for the published tables: they are the cylinder of
the mid-length diameter under a taper of 1 cm per metre, V = pi/4 * ((d + L/2)/100)^2 * L
with d in cm and L in m, rounded to 4 decimals.

user_version is set to 1, the DATABASE_VERSION of the helpers, so SQLiteAssetHelper opens
the copied file without looking for upgrade scripts.

Run: python3 make_databases.py
"""

import math
import os
import sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))


def java_round(x):
    """Math.round for doubles: half rounds up."""
    return math.floor(x + 0.5)


def taper_m3(d_cm, length_cm):
    length_m = length_cm / 100.0
    mid_cm = d_cm + length_m / 2.0
    return round(math.pi / 4.0 * (mid_cm / 100.0) ** 2 * length_m, 4)


def scribner_decimal_c_bf(length_ft, d_in):
    """Port of VolumeCalculator.calc_Scribner_Decimal_C_BF."""
    d = float(d_in)
    bf = (0.79 * d * d) - (d * 2) - 4
    if bf < 0:
        return 0
    bf = bf * length_ft / 16
    return java_round(bf / 10) * 10


def international_1_4_bf(length_ft, d_in):
    """Port of VolumeCalculator.calc_international_1_4_grosen_BF_OLD."""
    l = float(length_ft)
    d = float(d_in)
    bf = (0.04976191 * l * d * d + 0.006220239 * l * l * d - 0.1854762 * l * d
          + 0.0002591767 * l * l * l - 0.01159226 * l * l + 0.04222222 * l)
    return 0 if bf < 0.5 else java_round(bf)


def write(name, rows):
    path = os.path.join(HERE, name)
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    con.execute("CREATE TABLE android_metadata (locale TEXT)")
    con.execute("INSERT INTO android_metadata VALUES ('en_US')")
    con.execute("CREATE TABLE volumes (diameter INTEGER NOT NULL, length INTEGER NOT NULL, "
                "volume REAL NOT NULL, PRIMARY KEY (diameter, length)) WITHOUT ROWID")
    con.executemany("INSERT INTO volumes VALUES (?, ?, ?)", rows)
    con.execute("PRAGMA user_version = 1")
    con.commit()
    con.execute("VACUUM")
    con.close()
    print("%s: %d rows" % (name, len(rows)))


def main():
    gost_d = list(range(1, 14)) + list(range(14, 101, 2))
    write("GOST_3.sqlite", [(d, l, taper_m3(d, l))
                            for d in gost_d for l in range(10, 1201, 10)])
    write("ISO4480.sqlite", [(d, l, taper_m3(d, l))
                             for d in range(1, 101) for l in range(50, 1201, 50)])
    write("Scribner.sqlite", [(d, l, scribner_decimal_c_bf(l, d))
                              for d in range(3, 51) for l in range(4, 41, 2)])
    write("international_1_4.sqlite", [(d, l, international_1_4_bf(l, d))
                                       for d in range(8, 51) for l in range(6, 17, 2)])


if __name__ == "__main__":
    main()
