// Stand-in server part: nursing logs (records) of customers, with their pictures under record_attachments.
package com.raltavan.stub;

import java.util.Map;

public class Records {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("GET", "/records.json", r -> Feeds.newest(r, st.find("records", x -> Store.same(x.get("customer_id"), r.param("customer_id"))), x -> Feeds.user(s, x)));
        s.on("POST", "/records.json", r -> {
            Map<String, Object> x = Shops.fill(r.fields("record"), "content", "", "customer_id", 0);
            x.remove("id");
            x.put("user_id", r.user.get("id"));
            x.put("time", Shops.now());
            x.put("record_attachments", Feeds.images(s, r));
            return Feeds.user(s, st.add("records", x));
        });
        s.on("DELETE", "/records/:id.json", r -> st.remove("records", s.must("records", r.id()).get("id")));
    }
}
