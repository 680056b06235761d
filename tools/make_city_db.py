#!/usr/bin/env python3
"""Builds src/main/assets/haiercity.db (Chinese names) and haiercity_en.db (English names).

A small sample of the city data that app/dao/HaierCityDao reads: China in PROVINCE/CITY/city_sec
(ids are the weather city codes the server uses; 101120201 Qingdao is the code's default), other
countries in external_country/external_province/external_city (ids there are made up). A province
named "other" (_ID 106, as HaierCityDao hard-codes) is replaced in the list by its cities.
Column names keep the case HaierCityDao reads them with.
"""
import os
import sqlite3

ASSETS = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "src/main/assets")

SCHEMA = """
CREATE TABLE PROVINCE (PROVINCEID TEXT PRIMARY KEY, PROVINCENAME TEXT NOT NULL);
CREATE TABLE CITY (CITYID TEXT PRIMARY KEY, CITYNAME TEXT NOT NULL, PROVINCEID TEXT, lowerlevel TEXT);
CREATE TABLE city_sec (seccityid TEXT PRIMARY KEY, seccityname TEXT NOT NULL, cityid TEXT);
CREATE TABLE external_country (_ID TEXT PRIMARY KEY, COUNTRYNAME TEXT, COUNTRYNAME_EN TEXT);
CREATE TABLE external_province (_ID TEXT PRIMARY KEY, PROVINCENAME TEXT, PROVINCENAME_EN TEXT,
    COUNTRYID TEXT, NATIVENAME TEXT);
CREATE TABLE external_city (CITYID TEXT PRIMARY KEY, CITYNAME TEXT, CITYNAME_EN TEXT, NATIVENAME TEXT,
    COUNTRYID TEXT, PROVINCEID TEXT);
"""

# (id, Chinese, English[, parent id[, lowerlevel]])
PROVINCES = [("10101", "北京", "Beijing"), ("10102", "上海", "Shanghai"), ("10112", "山东省", "Shandong"),
             ("10128", "广东省", "Guangdong"), ("10132", "香港", "HongKong")]
CITIES = [("101010100", "北京市", "Beijing", "10101", "1"), ("101020100", "上海市", "Shanghai", "10102", "0"),
          ("101120101", "济南市", "Jinan", "10112", "0"), ("101120201", "青岛市", "Qingdao", "10112", "0"),
          ("101280101", "广州市", "Guangzhou", "10128", "0"), ("101280601", "深圳市", "Shenzhen", "10128", "0"),
          ("101320101", "香港", "HongKong", "10132", "0")]
SEC_CITIES = [("101010200", "海淀区", "Haidian", "101010100"), ("101010300", "朝阳区", "Chaoyang", "101010100")]
COUNTRIES = [("1", "日本", "Japan"), ("2", "意大利", "Italy"), ("3", "法国", "France")]
# (id, Chinese, English, country, native)
EXT_PROVINCES = [("101", "东京都", "Tokyo", "1", "東京都"), ("102", "大阪府", "Osaka", "1", "大阪府"),
                 ("103", "拉齐奥", "Lazio", "2", "Lazio"), ("104", "伦巴第", "Lombardy", "2", "Lombardia"),
                 ("106", "other", "other", "0", "other")]
# (id, Chinese, English, native, country, province)
EXT_CITIES = [("900101001", "东京", "Tokyo", "東京", "1", "101"), ("900101002", "八王子", "Hachioji", "八王子", "1", "101"),
              ("900102001", "大阪", "Osaka", "大阪", "1", "102"), ("900102002", "堺市", "Sakai", "堺市", "1", "102"),
              ("900203001", "罗马", "Rome", "Roma", "2", "103"), ("900204001", "米兰", "Milan", "Milano", "2", "104"),
              ("900306001", "巴黎", "Paris", "Paris", "3", "106"), ("900306002", "里昂", "Lyon", "Lyon", "3", "106"),
              ("900306003", "马赛", "Marseille", "Marseille", "3", "106")]


def build(name, en):
    path = os.path.join(ASSETS, name)
    if os.path.exists(path):
        os.remove(path)
    pick = (lambda zh, e: e) if en else (lambda zh, e: zh)
    db = sqlite3.connect(path)
    db.execute("PRAGMA page_size=1024")
    db.executescript(SCHEMA)
    db.executemany("INSERT INTO PROVINCE VALUES (?,?)", [(i, pick(zh, e)) for i, zh, e in PROVINCES])
    db.executemany("INSERT INTO CITY VALUES (?,?,?,?)", [(i, pick(zh, e), p, l) for i, zh, e, p, l in CITIES])
    db.executemany("INSERT INTO city_sec VALUES (?,?,?)", [(i, pick(zh, e), c) for i, zh, e, c in SEC_CITIES])
    db.executemany("INSERT INTO external_country VALUES (?,?,?)", [(i, pick(zh, e), e) for i, zh, e in COUNTRIES])
    db.executemany("INSERT INTO external_province VALUES (?,?,?,?,?)",
                   [(i, pick(zh, e), e, c, n) for i, zh, e, c, n in EXT_PROVINCES])
    db.executemany("INSERT INTO external_city VALUES (?,?,?,?,?,?)",
                   [(i, pick(zh, e), e, n, c, p) for i, zh, e, n, c, p in EXT_CITIES])
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("wrote " + path)


if __name__ == "__main__":
    os.makedirs(ASSETS, exist_ok=True)
    build("haiercity.db", en=False)
    build("haiercity_en.db", en=True)
