/*
 * Unit checks of Import: it orders by importDate, and it holds at most one importable item at a
 * time.
 */
package com.zenribex.almrp.web

import org.junit.Test

class ImportTest {
    @Test
    void importsSortByDateAfterNull() {
        List<Import> imports = [30L, 10L, 20L].collect { new Import(importDate: new Date(it)) }
        assert imports.sort()*.importDate*.time == [10L, 20L, 30L]
        // Comparing with null gives 1, so an Import sorts after a null.
        assert imports[0].compareTo(null) == 1
    }

    @Test
    void keepsOnlyTheLastImportableItem() {
        Import record = new Import()
        [new TTProject(), new Mainline(), new LSDatabase()].each { item ->
            record.putImportableItem(item)
            // Each put clears the other two slots and keeps only the new item.
            assert [record.ttproject, record.mainline, record.lsdatabase].findAll() == [item]
        }
        // A null item clears every slot.
        record.putImportableItem(null)
        assert [record.ttproject, record.mainline, record.lsdatabase] == [null, null, null]
    }
}
