CREATE TABLE IF NOT EXISTS item_categories (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, parent_category_id INTEGER, parent_category_name TEXT, root_category_id INTEGER, root_category_name TEXT, size_group_id INTEGER, brand_group_id INTEGER, display_order INTEGER);
CREATE TABLE IF NOT EXISTS item_brands (id INTEGER PRIMARY KEY AUTOINCREMENT, brand_id INTEGER, name TEXT, sub_name TEXT, brand_initial TEXT);
CREATE TABLE IF NOT EXISTS item_brand_groups (brand_group_id TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT, brand_initial TEXT, brand_id INTEGER, name TEXT, sub_name TEXT);
CREATE TABLE IF NOT EXISTS helpcenter_faqs (id TEXT, name TEXT, icon_url TEXT, contents TEXT);
