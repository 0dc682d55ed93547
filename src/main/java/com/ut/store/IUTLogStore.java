package com.ut.store;

import java.util.List;

public interface IUTLogStore {
    boolean insert(List<UTLog> logs);

    boolean delete(List<UTLog> logs);

    List<UTLog> get(int max);

    int count();

    void clear();
}
