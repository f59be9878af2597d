/*
 * Runs one test three times, once for each schema version that versions() returns. Each run writes
 * a database file with plain SQLiteDatabase, applying that version's CREATE and INSERT script and
 * stamping its user_version. The app then opens the same file through its repositories and
 * AppDatabase, which must migrate the file to version 4. The assertions expect the same client,
 * loan, two installments, payment and settings to come back: version 1 cents read as whole
 * amounts, renamed columns carried over, missing uuid links filled from ids, and the loan's
 * late-fee type set to NONE.
 */
package com.prirevik

import android.database.sqlite.SQLiteDatabase
import com.prirevik.data.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner

/** J19: database files of versions 1, 2 and 3 open at version 4 with their rows kept. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class DatabaseMigrationTest(private val version: Int) : AppTest() {
    /**
     * Each arrayOf is one set of constructor arguments, so the class is built three times, and the
     * name pattern labels the runs "version 1" to "version 3".
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "version {0}")
        fun versions() = listOf(arrayOf<Any>(1), arrayOf<Any>(2), arrayOf<Any>(3))

        /**
         * Shorthands for the NOT NULL column types, spliced into the schema strings below so each
         * script stays on a few lines.
         */
        private const val T = "TEXT NOT NULL"
        private const val R = "REAL NOT NULL"
        private const val I = "INTEGER NOT NULL"

        /** Version 1: no owner, uuid or sync columns; money in cents; older column names. */
        private val V1 = listOf(
            "CREATE TABLE clients (id $T PRIMARY KEY, name $T, phone TEXT, referenceName TEXT, isActive $I, createdAt $I)",
            "CREATE TABLE loans (id $T PRIMARY KEY, clientId $T, principalAmountCents $I, totalToCollectCents $I, " +
                "totalPaidCents $I, pendingAmountCents $I, estimatedProfitCents $I, paymentFrequency $T, " +
                "installmentCount $I, installmentAmountCents $I, startDate $I, endDate $I, status $T)",
            "CREATE TABLE installments (id $T PRIMARY KEY, loanId $T, installmentNumber $I, dueDate $I, " +
                "amountCents $I, paidAmountCents $I, pendingAmountCents $I, status $T)",
            "CREATE TABLE payments (id $T PRIMARY KEY, loanId $T, clientId $T, installmentId TEXT, amountCents $I, notes TEXT, createdAt $I)",
            "CREATE TABLE lender_settings (id $T PRIMARY KEY, name $T, phone TEXT, createdAt $I)",
            "INSERT INTO clients VALUES ('c1', 'Ana Cliente', '809-555-0199', 'Luis', 1, 1000)",
            "INSERT INTO loans VALUES ('l1', 'c1', 100000, 120000, 30000, 90000, 20000, 'WEEKLY', 4, 30000, 1000, 2000, 'ACTIVE')",
            "INSERT INTO installments VALUES ('i1', 'l1', 1, 1500, 30000, 30000, 0, 'PAID'), ('i2', 'l1', 2, 2000, 30000, 0, 30000, 'PENDING')",
            "INSERT INTO payments VALUES ('p1', 'l1', 'c1', 'i1', 30000, 'Efectivo', 1600)",
            "INSERT INTO lender_settings VALUES ('s1', 'Prestamos Ana', '809-555-0100', 1000)"
        )

        /** Version 2: owner, uuid and sync status, amounts as REAL; no links by uuid yet. */
        private val V2 = listOf(
            "CREATE TABLE clients (id $T PRIMARY KEY, userId $T, uuid $T, name $T, phone TEXT, reference TEXT, isActive $I, createdAt $I, updatedAt $I, syncStatus $T)",
            "CREATE TABLE loans (id $T PRIMARY KEY, userId $T, uuid $T, clientId $T, principalAmount $R, totalToCollect $R, " +
                "totalPaid $R, pendingAmount $R, estimatedProfit $R, paymentFrequency $T, installmentCount $I, " +
                "installmentAmount $R, startDate $I, endDate $I, status $T, createdAt $I, updatedAt $I, syncStatus $T)",
            "CREATE TABLE installments (id $T PRIMARY KEY, userId $T, uuid $T, loanId $T, installmentNumber $I, dueDate $I, " +
                "amount $R, paidAmount $R, pendingAmount $R, status $T, createdAt $I, updatedAt $I, syncStatus $T)",
            "CREATE TABLE payments (id $T PRIMARY KEY, userId $T, uuid $T, loanId $T, clientId $T, installmentId TEXT, amount $R, " +
                "paymentMethod $T, note TEXT, createdAt $I, updatedAt $I, syncStatus $T)",
            "CREATE TABLE lender_settings (id $T PRIMARY KEY, userId $T, uuid $T, lenderName $T, phone TEXT, currencyCode $T, createdAt $I, updatedAt $I, syncStatus $T)",
            "INSERT INTO clients VALUES ('c1', 'u1', 'c1', 'Ana Cliente', '809-555-0199', 'Luis', 1, 1000, 1000, 'SYNCED')",
            "INSERT INTO loans VALUES ('l1', 'u1', 'l1', 'c1', 1000, 1200, 300, 900, 200, 'WEEKLY', 4, 300, 1000, 2000, 'ACTIVE', 1000, 1000, 'SYNCED')",
            "INSERT INTO installments VALUES ('i1', 'u1', 'i1', 'l1', 1, 1500, 300, 300, 0, 'PAID', 1000, 1000, 'SYNCED'), " +
                "('i2', 'u1', 'i2', 'l1', 2, 2000, 300, 0, 300, 'PENDING', 1000, 1000, 'SYNCED')",
            "INSERT INTO payments VALUES ('p1', 'u1', 'p1', 'l1', 'c1', 'i1', 300, 'CASH', 'Efectivo', 1600, 1600, 'SYNCED')",
            "INSERT INTO lender_settings VALUES ('s1', 'u1', 's1', 'Prestamos Ana', '809-555-0100', 'RD$', 1000, 1000, 'SYNCED')"
        )

        /** Version 3: today's tables, keys and indices, without the late-fee columns of loans. */
        private val V3 = listOf(
            "CREATE TABLE clients (id $T, userId $T, uuid $T, name $T, phone TEXT, address TEXT, documentId TEXT, reference TEXT, " +
                "notes TEXT, isActive $I, createdAt $I, updatedAt $I, deletedAt INTEGER, syncStatus $T, PRIMARY KEY(id))",
            "CREATE TABLE loans (id $T, userId $T, uuid $T, clientId $T, clientUuid $T, principalAmount $R, totalToCollect $R, " +
                "totalPaid $R, pendingAmount $R, estimatedProfit $R, paymentFrequency $T, installmentCount $I, installmentAmount $R, " +
                "startDate $I, endDate $I, status $T, notes TEXT, createdAt $I, updatedAt $I, deletedAt INTEGER, syncStatus $T, " +
                "PRIMARY KEY(id), FOREIGN KEY(clientId) REFERENCES clients(id) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE INDEX index_loans_clientId ON loans (clientId)",
            "CREATE TABLE installments (id $T, userId $T, uuid $T, loanId $T, loanUuid $T, installmentNumber $I, dueDate $I, " +
                "amount $R, paidAmount $R, pendingAmount $R, status $T, createdAt $I, updatedAt $I, deletedAt INTEGER, syncStatus $T, " +
                "PRIMARY KEY(id), FOREIGN KEY(loanId) REFERENCES loans(id) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE INDEX index_installments_loanId ON installments (loanId)",
            "CREATE TABLE payments (id $T, userId $T, uuid $T, loanId $T, loanUuid $T, clientId $T, clientUuid $T, installmentId TEXT, " +
                "installmentUuid TEXT, amount $R, paymentMethod $T, note TEXT, createdAt $I, updatedAt $I, deletedAt INTEGER, " +
                "syncStatus $T, PRIMARY KEY(id), FOREIGN KEY(loanId) REFERENCES loans(id) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                "FOREIGN KEY(clientId) REFERENCES clients(id) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE INDEX index_payments_loanId ON payments (loanId)",
            "CREATE INDEX index_payments_clientId ON payments (clientId)",
            "CREATE TABLE lender_settings (id $T, userId $T, uuid $T, lenderName $T, phone TEXT, currencyCode $T, createdAt $I, " +
                "updatedAt $I, deletedAt INTEGER, syncStatus $T, PRIMARY KEY(id))",
            "CREATE TABLE reminders (id $T, userId $T, uuid $T, clientId TEXT, clientUuid TEXT, loanId TEXT, loanUuid TEXT, title $T, " +
                "message TEXT, remindAt $I, isDone $I, createdAt $I, updatedAt $I, deletedAt INTEGER, syncStatus $T, PRIMARY KEY(id))",
            "INSERT INTO clients VALUES ('c1', 'u1', 'c1', 'Ana Cliente', '809-555-0199', NULL, NULL, 'Luis', NULL, 1, 1000, 1000, NULL, 'SYNCED')",
            "INSERT INTO loans VALUES ('l1', 'u1', 'l1', 'c1', 'c1', 1000, 1200, 300, 900, 200, 'WEEKLY', 4, 300, 1000, 2000, 'ACTIVE', NULL, 1000, 1000, NULL, 'SYNCED')",
            "INSERT INTO installments VALUES ('i1', 'u1', 'i1', 'l1', 'l1', 1, 1500, 300, 300, 0, 'PAID', 1000, 1000, NULL, 'SYNCED'), " +
                "('i2', 'u1', 'i2', 'l1', 'l1', 2, 2000, 300, 0, 300, 'PENDING', 1000, 1000, NULL, 'SYNCED')",
            "INSERT INTO payments VALUES ('p1', 'u1', 'p1', 'l1', 'l1', 'c1', 'c1', 'i1', 'i1', 300, 'CASH', 'Efectivo', 1600, 1600, NULL, 'SYNCED')",
            "INSERT INTO lender_settings VALUES ('s1', 'u1', 's1', 'Prestamos Ana', '809-555-0100', 'RD$', 1000, 1000, NULL, 'SYNCED')"
        )
    }

    /**
     * runBlocking lets the test read the repositories' flows with first() and return only once
     * every check has run.
     */
    @Test
    fun oldFileOpensAtVersion4WithRowsKept() = runBlocking {
        // The test relies on this name being the file AppDatabase opens; mkdirs creates the
        // databases directory, which a fresh sandbox may not have yet.
        val file = app.getDatabasePath("cartera_prirevik_db").apply { parentFile!!.mkdirs() }
        // The file is written with plain SQLite and the scripts create no Room bookkeeping table;
        // use closes the handle before the app opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(V1, V2, V3)[version - 1].forEach(db::execSQL)
            // Sets SQLite's user_version, the number the app's open helper compares with 4 to
            // decide which migrations to run.
            db.version = version
        }
        // Version 1 rows have no owner; the app adopts them for the account that signs in next.
        val user = if (version == 1) "" else "u1"

        // single() fails on zero rows or on a duplicate, so a migration that dropped or copied the
        // client fails here.
        val client = app.clientRepository.getAllClients(user).first().single()
        // Version 1 has no uuid or reference column, so the uuid must come from the old id and the
        // reference from referenceName.
        assertEquals(listOf("c1", "Ana Cliente", "809-555-0199", "Luis"), listOf(client.uuid, client.name, client.phone, client.reference))
        // For version 1 this also proves the cents conversion: 100000 must read back as 1000.0 and
        // 30000 as 300.0, while versions 2 and 3 already hold these values as REAL.
        val loan = app.loanRepository.getAllLoans(user).first().single()
        assertEquals(listOf(1000.0, 1200.0, 300.0, 900.0, 300.0), with(loan) { listOf(principalAmount, totalToCollect, totalPaid, pendingAmount, installmentAmount) })
        // No script has a late-fee column, so lateFeeType must read NONE; versions 1 and 2 have no
        // clientUuid, so it must be filled from the client id.
        assertEquals(listOf("c1", "WEEKLY", "ACTIVE", "NONE"), with(loan) { listOf(clientUuid, paymentFrequency, status, lateFeeType) })
        val installments = app.loanRepository.getInstallmentsByLoanId("l1", user).first()
        // i1 was paid in full and keeps 0 pending; i2 keeps 300 pending, stored as 30000 in
        // version 1.
        assertEquals(listOf("i1" to 0.0, "i2" to 300.0), installments.map { it.uuid to it.pendingAmount })
        assertEquals(listOf("PAID", "PENDING"), installments.map { it.status })
        val payment = app.paymentRepository.getPaymentsByLoanId("l1", user).first().single()
        // createdAt must come back as the same 1600, so times are not scaled the way money is; the
        // note comes from the notes column in version 1.
        assertEquals(listOf<Any?>("i1", 300.0, "Efectivo", 1600L), with(payment) { listOf(installmentUuid, amount, note, createdAt) })
        // The !! fails the test if the migrated settings row cannot be found for this user; in
        // version 1 the lender name comes from the name column.
        assertEquals("Prestamos Ana", app.settingsRepository.getSettings(user).first()!!.lenderName)
        // Reads user_version through the app's own database instance, proving the migrations ended
        // at version 4.
        assertEquals(4, AppDatabase.getInstance(app).openHelper.readableDatabase.version)
    }
}
